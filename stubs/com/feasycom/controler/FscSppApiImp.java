// Stand-in for the printer maker's Bluetooth SDK class com.feasycom.controler.FscSppApiImp, built on
// Android's own classes: scan = classic discovery (ACTION_FOUND), link = RFCOMM socket with the SPP
// UUID, send = chunked writes on one sender thread, a reader thread reports every chunk read.
package com.feasycom.controler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.feasycom.bean.BluetoothDeviceWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FscSppApiImp implements FscSppApi {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int CHUNK = 512;
    private static FscSppApiImp instance;

    public Context context;
    public BluetoothAdapter adapter;
    public FscSppCallbacksImp callbacks = new FscSppCallbacksImp();
    public int sendInterval;
    public boolean scanning;
    /** The open link, null while unconnected. */
    public BluetoothSocket socket;
    public BluetoothDevice device;
    /** The address of the link being made or open, null while unconnected. */
    private String linking;
    private BroadcastReceiver receiver;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "spp-send");
        t.setDaemon(true);
        return t;
    });
    /** A scan that ends by its own time is reported; one the app stops is not. */
    private final Runnable stopTask = () -> {
        stopScan();
        callbacks.stopScan();
    };

    private FscSppApiImp(Context context) {
        this.context = context;
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** One instance per application. */
    public static synchronized FscSppApiImp getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FscSppApiImp(app);
        }
        return instance;
    }

    /** Starts listening for the devices that discovery finds. */
    @Override
    public void initialize() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (!scanning) {
                    return;
                }
                BluetoothDevice found = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                if (name == null) {
                    name = found.getName();
                }
                callbacks.sppDeviceFound(new BluetoothDeviceWrapper(found.getAddress(), name, rssi), rssi);
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void setCallbacks(FscSppCallbacksImp callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void setSendInterval(int millis) {
        sendInterval = millis;
    }

    @Override
    public boolean isBtEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /** Discovers devices for the given time, then reports stopScan. */
    @Override
    public void startScan(int millis) {
        handler.removeCallbacks(stopTask);
        scanning = true;
        callbacks.startScan();
        adapter.startDiscovery();
        handler.postDelayed(stopTask, millis);
    }

    @Override
    public void stopScan() {
        handler.removeCallbacks(stopTask);
        if (!scanning) {
            return;
        }
        scanning = false;
        adapter.cancelDiscovery();
    }

    /**
     * Does nothing while the address is linked or being linked. Otherwise closes any open link
     * without reporting it (the new link replaces it), then connects on a worker thread and reads
     * until the link ends.
     */
    @Override
    public void connect(String address) {
        BluetoothSocket old;
        synchronized (this) {
            if (address.equals(linking)) {
                return;
            }
            linking = address;
            old = socket;
            socket = null;
            device = null;
        }
        close(old);
        final BluetoothDevice target = adapter.getRemoteDevice(address);
        Thread t = new Thread(() -> {
            BluetoothSocket s = null;
            try {
                adapter.cancelDiscovery();
                s = target.createRfcommSocketToServiceRecord(SPP_UUID);
                s.connect();
            } catch (IOException e) {
                close(s);
                synchronized (this) {
                    if (address.equals(linking)) {
                        linking = null;
                    }
                }
                callbacks.sppDisconnected(target);
                return;
            }
            synchronized (this) {
                socket = s;
                device = target;
            }
            callbacks.sppConnected(target);
            read(s);
        }, "spp-read");
        t.setDaemon(true);
        t.start();
    }

    private void read(BluetoothSocket s) {
        try {
            InputStream in = s.getInputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                byte[] data = Arrays.copyOf(buf, n);
                callbacks.packetReceived(data, new String(data), toHex(data));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        linkLost(s);
    }

    /** Reports sppDisconnected once for the link s, if it is still the current one. */
    private void linkLost(BluetoothSocket s) {
        BluetoothDevice d;
        synchronized (this) {
            if (s == null || socket != s) {
                return;
            }
            d = device;
            socket = null;
            device = null;
            linking = null;
        }
        close(s);
        callbacks.sppDisconnected(d);
    }

    private static void close(BluetoothSocket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disconnect() {
        linkLost(socket);
    }

    @Override
    public boolean isConnected() {
        return socket != null;
    }

    /** Queues data; it goes out in chunks, each followed by sendPacketProgress and the send interval. */
    @Override
    public void send(final byte[] data) {
        final BluetoothSocket s = socket;
        final BluetoothDevice d = device;
        if (s == null) {
            return;
        }
        sender.execute(() -> {
            try {
                OutputStream out = s.getOutputStream();
                for (int off = 0; off < data.length; off += CHUNK) {
                    int n = Math.min(CHUNK, data.length - off);
                    out.write(data, off, n);
                    out.flush();
                    callbacks.sendPacketProgress(d, (int) ((off + n) * 100L / data.length), Arrays.copyOfRange(data, off, off + n));
                    Thread.sleep(sendInterval);
                }
            } catch (IOException e) {
                linkLost(s);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    /** Upper-case two-digit bytes joined by single spaces, e.g. "01 82 00 00 00 00". */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
