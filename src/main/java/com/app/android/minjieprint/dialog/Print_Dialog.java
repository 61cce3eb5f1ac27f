/*
 * Previews a label bitmap and prints it on a classic Bluetooth device. setData must run before the
 * print button is tapped; a tap opens an RFCOMM socket on the Serial Port Profile UUID and starts
 * a ClientThread, which calls back on its own thread. On connect, the bitmap is turned into bytes,
 * wrapped by Util.buildPacket together with its height, and written out, and send progress or a
 * failure is posted to the main thread. clientThread is non-null while a print is under way and is
 * cleared by failed(); once connected, the socket is closed on dismiss.
 */
package com.app.android.minjieprint.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.callback.ClientCallBack;
import com.app.android.minjieprint.task.ClientThread;
import com.app.android.minjieprint.util.ImageDispose;
import com.app.android.minjieprint.util.Util;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * 经典蓝牙打印：预览标签，点击打印后通过 RFCOMM（SPP）连接设备，连上后用 ClientThread 写出打印包。
 */
public class Print_Dialog extends Dialog implements View.OnClickListener {
    /**
     * The well-known Serial Port Profile UUID, which the printer must offer as an RFCOMM service.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public Bitmap bitmap;
    public BluetoothDevice device;
    public ClientThread clientThread;
    /**
     * Set to true on ClientThread's thread once the socket connects, and read on the main thread
     * when closing.
     */
    public boolean connected = false;
    public ImageView iv_img;
    public TextView tv_title, tv_print, tv_status;

    public Print_Dialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_print);
        iv_img = findViewById(R.id.iv_img);
        tv_title = findViewById(R.id.tv_title);
        tv_print = findViewById(R.id.tv_print);
        tv_status = findViewById(R.id.tv_statu);
        tv_print.setOnClickListener(this);
        // Dismissing the dialog also closes a connected socket, so the connection doesn't outlive
        // the preview.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (connected) {
                    clientThread.closeSocket();
                }
            }
        });
    }

    public void setData(Bitmap bitmap, BluetoothDevice device) {
        this.bitmap = bitmap;
        this.device = device;
        iv_img.setImageBitmap(bitmap);
        tv_title.setText(device.getName());
    }

    @Override
    public void onClick(View v) {
        // A non-null clientThread means a connection is already under way, so repeated taps are
        // ignored.
        if (v.getId() == R.id.tv_print && clientThread == null) {
            connect();
        }
    }

    private void connect() {
        // Stays disabled until failed() enables it again.
        tv_print.setEnabled(false);
        tv_status.setText(R.string.printdialog_connecting);
        try {
            // createRfcommSocketToServiceRecord throws IOException when the socket can't be
            // created, and that path reaches failed() at once.
            clientThread = new ClientThread(device.createRfcommSocketToServiceRecord(SPP_UUID), device, clientCallBack);
            clientThread.start();
        } catch (IOException e) {
            failed();
        }
    }

    /**
     * 失败后可以再点打印重试。写出失败时连接已建立，先关掉它。
     */
    private void failed() {
        if (connected) {
            clientThread.closeSocket();
            connected = false;
        }
        // Clearing the thread lets the next tap on print start a fresh connection.
        clientThread = null;
        tv_print.setEnabled(true);
        tv_status.setText(R.string.printdialog_send_fail);
    }

    /**
     * ClientThread 在自己的线程上回调，界面改动切回主线程。
     */
    ClientCallBack clientCallBack = new ClientCallBack() {
        @Override
        public void onConnectSuccess() {
            connected = true;
            // Runs on ClientThread's thread, so the bitmap is converted and the packet built there
            // rather than on the main thread.
            clientThread.write(Util.buildPacket(ImageDispose.Bitmap2Bytes(bitmap), bitmap.getHeight()));
        }

        @Override
        public void onConnectFail(String message) {
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    failed();
                }
            });
        }

        @Override
        public void onConnectClose() {
        }

        @Override
        public void onSend(int progress) {
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any progress report shows the success text; the progress value itself isn't
                    // read.
                    tv_status.setText(R.string.printdialog_send_success);
                }
            });
        }
    };
}
