/*
 * Opens an RFCOMM link to a Bluetooth device and then runs as a writer loop on its own thread.
 * run() connects, gets the output stream, prepares a Looper and Handler, reports onConnectSuccess
 * and loops. write() posts byte arrays to that Handler, so writes run one at a time on this thread
 * in posting order. Each write is followed 500 ms later by onSend(100). closeSocket() quits the
 * Looper, which ends run().
 */
package com.app.android.minjieprint.task;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.app.android.minjieprint.callback.ClientCallBack;
import com.app.android.minjieprint.tool.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class ClientThread extends Thread {

    private  static final String TAG="mcy";
    BluetoothDevice mmDevice;
    private BluetoothSocket bluetoothSocket = null;
    private OutputStream outputStream;
    private Handler mHandler;
    private ClientCallBack callBack;
    public ClientThread(BluetoothSocket socket, BluetoothDevice device, ClientCallBack aCallBack){
        callBack=aCallBack;
        bluetoothSocket=socket;
        mmDevice=device;
    }



    /**
     * mHandler is set only inside run(), so call this after onConnectSuccess. The array itself is
     * posted, so leave it unchanged until it is written.
     */
    public void write(final byte[] data) {
        Message message = new Message();
        message.obj=data;
        mHandler.sendMessage(message);

    }


    /**
     * Returns true once either socket connects. If both fail, it closes the last socket tried and
     * returns false, which run() reports through onConnectFail.
     */
    public boolean connet() {
        try {
            bluetoothSocket.connect();
            return true;
        } catch (IOException e) {
            try {
                // fall back to a socket on RFCOMM channel 1 via reflection
                Method m = mmDevice.getClass().getMethod(
                        "createRfcommSocket", new Class[] { int.class });
                // Replaces the socket passed in, so closeSocket and getOutputStream later use the
                // channel-1 socket.
                bluetoothSocket = (BluetoothSocket) m.invoke(mmDevice , 1);
                bluetoothSocket.connect();
                return true;
            } catch (Exception e1) {
                Log.e("BLUE", e1.toString());
                try {
                    bluetoothSocket.close();
                } catch (IOException e11) {
                }

                return false;
            }
        }
    }

    /**
     * outputStream is assigned in run(). onConnectClose fires only if both closes succeed. The
     * Looper is quit in any case, so run() returns and the thread ends.
     */
    public void closeSocket(){
        try {
            outputStream.close();
            bluetoothSocket.close();
            callBack.onConnectClose();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mHandler.getLooper().quit();
        }
    }

    @Override
    public void run() {
            try {
                if (!connet()) {
                    throw new IOException("connect failed");
                }
                outputStream = bluetoothSocket.getOutputStream();
                // Must come before the Handler is built, since the Handler binds to this thread's
                // Looper; handleMessage therefore runs here, not on the caller's thread.
                Looper.prepare();
                mHandler=new Handler(){

                    @Override
                    public void handleMessage(Message msg) {

                        try {
                            Log.i("写入数据开始");
                            byte[] bytes = (byte[])msg.obj;
                            outputStream.write(bytes);
                            outputStream.flush();
                            Log.i("写入数据结束");
                            // Posted on the same Looper, so onSend fires 500 ms after the flush
                            // unless the Looper is quit first.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onSend(100);
                                }
                            },500);

                        } catch (IOException e) {
                            // A link lost during the write is reported like a failed connect.
                            e.printStackTrace();
                            callBack.onConnectFail(e.getMessage());
                        }
                    }
                };
                callBack.onConnectSuccess();
                // Blocks until closeSocket quits the Looper.
                Looper.loop();
            } catch (IOException e) {
                e.printStackTrace();
                callBack.onConnectFail(e.getMessage());
            }
    }
}
