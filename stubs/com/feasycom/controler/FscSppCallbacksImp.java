// Stand-in for the printer maker's Bluetooth SDK class com.feasycom.controler.FscSppCallbacksImp:
// callbacks of FscSppApi, all empty; screens override the ones they need.
package com.feasycom.controler;

import android.bluetooth.BluetoothDevice;

import com.feasycom.bean.BluetoothDeviceWrapper;

public class FscSppCallbacksImp {
    /** A device found during a scan (main thread). */
    public void sppDeviceFound(BluetoothDeviceWrapper deviceWrapper, int rssi) {
    }

    /** A scan has started (caller's thread). */
    public void startScan() {
    }

    /** A scan has ended by its own time, not by the app's stopScan (main thread). */
    public void stopScan() {
    }

    /** The RFCOMM link is up (worker thread). */
    public void sppConnected(BluetoothDevice device) {
    }

    /** The link is down or could not be made (worker thread). */
    public void sppDisconnected(BluetoothDevice device) {
    }

    /** After each chunk written by send: percentage of the packet sent so far (worker thread). */
    public void sendPacketProgress(BluetoothDevice device, int percentage, byte[] data) {
    }

    /** Every chunk read from the printer; hex is "01 82 00 00 00 00" (worker thread). */
    public void packetReceived(byte[] dataByte, String dataString, String dataHexString) {
    }
}
