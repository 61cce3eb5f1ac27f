/*
 * Prints a stored snapshot image to a Bluetooth SPP device and shows the transfer's progress.
 * onCreate reads the device and the image path from the intent, shrinks the image, then builds the
 * view and starts the connection. The connect callback waits 500 ms, then updates the status text
 * and calls sendData, which turns the bitmap into a packet and sends it. Progress callbacks drive
 * the progress bar and status text. onDestroy cancels any delayed send and disconnects.
 */
package com.app.android.minjieprint.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.android.minjieprint.MyApplication;
import com.app.android.minjieprint.R;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.tool.Log;
import com.app.android.minjieprint.util.AnimUtil;
import com.app.android.minjieprint.util.BitmapUtil;
import com.app.android.minjieprint.util.ImageDispose;
import com.app.android.minjieprint.util.Util;
import com.dd.CircularProgressButton;
import com.feasycom.bean.BluetoothDeviceWrapper;
import com.feasycom.controler.FscSppApiImp;
import com.feasycom.controler.FscSppCallbacksImp;
import com.lzy.okgo.utils.HttpUtils;

public class PrintActivity extends BaseActivity {

    Bitmap bitmap;
    TextView tv_print;
    Handler handler = new Handler();
    FscSppApiImp fscSppApi;
    BluetoothDeviceWrapper deviceWrapper;
    CircularProgressButton circularprogressbutton;
    ProgressBar progressbar,progressbar1;
    CommCallBack callBack;
    ImageView iv_img;
    LinearLayout ll_content;
    View view_bg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this extra is missing, connectionBlueTooth does nothing, so no connect callback
        // fires and nothing is sent.
        deviceWrapper = (BluetoothDeviceWrapper)getIntent().getSerializableExtra("deviceWrapper");
        String path = getIntent().getStringExtra("snapshot");
        bitmap = BitmapUtil. getSmallBitmap(path);
        setContentView(R.layout.activity_print);
        // initView must run before connectionBlueTooth, because fscSppApi and its callbacks are
        // only assigned inside initView.
        initView();
        connectionBlueTooth();
    }

    public void setIntputCallBack(CommCallBack callBack){
        this.callBack = callBack;
    }

    private void initView() {
        setTitle("打印");
        setLeftImgClickListener();

        ll_content = findViewById(R.id.ll_content);
        view_bg = findViewById(R.id.view_bg);
        view_bg.setOnClickListener(this);
        ll_content.setOnClickListener(this);
        AnimUtil.fadeIn(view_bg);
        AnimUtil.fadeIn(ll_content);

        iv_img = findViewById(R.id.iv_img);
        tv_print = findViewById(R.id.tv_print);
        progressbar = findViewById(R.id.progressbar);
        progressbar1 = findViewById(R.id.progressbar1);
        circularprogressbutton = findViewById(R.id.circularprogressbutton);
        tv_print.setOnClickListener(this);
        // Rotating and then compressing replaces bitmap, so the preview and the height that
        // sendData passes to buildPacket both come from the processed image, not the file as
        // loaded.
        bitmap = BitmapUtil.  rotateBitmap(bitmap,90);
        bitmap = BitmapUtil.compressQuality(bitmap,30);
        iv_img.setImageBitmap(bitmap);
        /**
         * 构建api实例
         * 参数：context
         */

        fscSppApi = FscSppApiImp.getInstance(MyApplication.context);
        // These callbacks are where the connect call in connectionBlueTooth reports back, so they
        // must be set before it runs.
        fscSppApi.setCallbacks(new FscSppCallbacksImp() {
            /**
             * 设备被连接的情况
             */
            @Override
            public void sppConnected(BluetoothDevice device) {
                // The send goes through this handler so that onDestroy's
                // removeCallbacksAndMessages can still cancel it while it waits.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_print.setText(Util.getString(R.string.printdialog_conneted));
                                progressbar1.setVisibility(View.GONE);
                                sendData();
                            }
                        });
                    }
                },500);
            }

            @Override
            public void sppDisconnected(BluetoothDevice device) {

            }

            @Override
            public void packetReceived(byte[] data, final String packetType, String packetNumber) {

            }

            @Override
            public void sendPacketProgress(BluetoothDevice device, final int percentage, byte[] data) {
                // 更新进度并记录日志
                try {
                    HttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Values up to 100 move the bar and show, for example, the sending
                            // text followed by 42%; at 100 the success text replaces that line,
                            // and larger values leave the UI unchanged.
                            if(percentage<=100){
                                progressbar.setProgress(percentage);
                                tv_print.setText(Util.getString(R.string.printdialog_sending)+""+percentage+"%");
                            }
                            if(percentage==100){
                                tv_print.setText(Util.getString(R.string.printdialog_send_success));
                            }
                        }
                    });
                    // A percentage of 101 is the only value that is not logged.
                    if(percentage!=101){
                        Log.d("sendPacketProgress:"+percentage);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        });
    }

    public void connectionBlueTooth(){
        if(deviceWrapper!=null){
            fscSppApi.connect(deviceWrapper.getAddress());
        }
    }

    public void disConnectionBlueTooth(){
        // Any exception from the disconnect is swallowed so that onDestroy always completes.
        try {
            if (fscSppApi.isConnected()) {
                fscSppApi.disconnect();
            }
        }catch (Exception e){

        }
    }

    public void sendData(){
        try {
            // The packet is built from the image bytes plus the bitmap height; on any exception
            // the stack trace is printed and the status text shows the failure string.
            byte[] imgData = ImageDispose.Bitmap2Bytes(bitmap);
            byte[] data = Util.buildPacket(imgData,bitmap.getHeight());
            Log.i("bitmap.getWidth:"+bitmap.getWidth()+"  "+bitmap.getHeight());
            Log.i("data.length:"+data.length);
            fscSppApi.send(data);
        }catch (Exception e){
            e.printStackTrace();
            tv_print.setText(Util.getString(R.string.printdialog_send_fail));
        }

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a send still waiting on its 500 ms delay.
        handler.removeCallbacksAndMessages(null);
        // The disconnect is attempted only while the API reports a connection.
        disConnectionBlueTooth();
    }


}
