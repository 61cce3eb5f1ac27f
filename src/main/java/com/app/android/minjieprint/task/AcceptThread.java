package com.app.android.minjieprint.task;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.app.android.minjieprint.callback.ServiceCallback;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Accepts one RFCOMM client and hands every chunk read from it to the callback, all on this
 * thread.
 */
public class AcceptThread extends Thread {
    private BluetoothServerSocket serverSocket = null;
    private  static final String TAG="mcy";
    private ServiceCallback callBack;
    private BufferedInputStream bufferedInputStream;
    private InputStream inputStream;
    private  byte[] data;
    /**
     * If listening fails, onConnectFail is called here and serverSocket stays null.
     */
    public AcceptThread( String name, String uuid, BluetoothAdapter blueAdapter,ServiceCallback aCallBack){
        callBack=aCallBack;
        try {
            serverSocket = blueAdapter.listenUsingRfcommWithServiceRecord(name, UUID.fromString(uuid));
        } catch (IOException e) {
            e.printStackTrace();
            callBack.onConnectFail(e.getMessage());
        }

    }

    /**
     * Call only after a client has connected, since both streams are assigned in run().
     * onConnectClose fires only if all three closes succeed.
     */
    public void closeSocket(){
        try {
            inputStream.close();
            bufferedInputStream.close();
            serverSocket.close();
            callBack.onConnectClose();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Listening failed in the constructor, which has already reported it.
        if (serverSocket == null) {
            return;
        }
        try {
            // accept() blocks until a client connects. Only one client is ever accepted per
            // thread.
            BluetoothSocket socket = serverSocket.accept();
            callBack.onConnectSuccess();
            inputStream = socket.getInputStream();
            bufferedInputStream = new BufferedInputStream(inputStream);
            while (true) {
                // busy-wait until data is available, counting what the buffered stream already
                // holds
                int available = 0;
                while (available == 0) {
                    available = bufferedInputStream.available();
                }
                // Each read gets a new array cut to the bytes read, so a callback may keep its
                // buffer. For example, 12 bytes read gives a 12-byte array.
                data = new byte[available];
                data = Arrays.copyOf(data, bufferedInputStream.read(data));
                callBack.onResultMessage(data);
            }
        } catch (IOException e) {
            // Any IOException from accept or reading ends the thread and is reported once here.
            callBack.onConnectFail(e.getMessage());
            e.printStackTrace();
        }
    }

}
