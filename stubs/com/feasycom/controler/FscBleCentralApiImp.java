// Stand-in for the printer maker's Bluetooth SDK class com.feasycom.controler.FscBleCentralApiImp:
// a timed Bluetooth LE scan over Android's BluetoothLeScanner.
package com.feasycom.controler;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.os.Handler;
import android.os.Looper;

public class FscBleCentralApiImp {
    private static FscBleCentralApiImp instance;

    public BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScanCallback scanCallback = new ScanCallback() {
    };

    public static synchronized FscBleCentralApiImp getInstance(Activity activity) {
        if (instance == null) {
            instance = new FscBleCentralApiImp();
        }
        return instance;
    }

    public void initialize() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBtEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /** Scans for the given time; does nothing while Bluetooth is off. */
    public void startScan(int millis) {
        final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        scanner.startScan(scanCallback);
        handler.postDelayed(() -> scanner.stopScan(scanCallback), millis);
    }
}
