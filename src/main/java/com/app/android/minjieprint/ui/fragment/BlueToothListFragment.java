/*
 * Finds nearby Bluetooth SPP printers whose names start with "PKK" and lists them. It connects to
 * a chosen printer, shows its battery and ink levels, and sends print jobs and print settings to
 * it. Scanning, connection and incoming packets all arrive through the callbacks registered on the
 * FscSppApi singleton in onResume, and each is handed to the UI thread. A print job is a chain of
 * sends: every acknowledgement packet from the device is routed by currentAction to the next send.
 * The fields localFileInfoList, manager, count and currentDeviceWrapper are shared between these
 * callbacks and the sending methods.
 */
package com.app.android.minjieprint.ui.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.adapter.DeviceAdapter;
import com.app.android.minjieprint.bean.ElementsInfo;
import com.app.android.minjieprint.bean.LocalFileInfo;
import com.app.android.minjieprint.bean.PrintSettingInfo;
import com.app.android.minjieprint.dialog.Comm_Dialog;
import com.app.android.minjieprint.dialog.PrintLoading_Dialog;
import com.app.android.minjieprint.event.Event_BeginPrint;
import com.app.android.minjieprint.event.Event_PrintSetting;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.manager.BuildPackgeManager;
import com.app.android.minjieprint.manager.LangugeManager;
import com.app.android.minjieprint.tool.CommLoading;
import com.app.android.minjieprint.tool.Log;
import com.app.android.minjieprint.ui.view.Comm_SubmitBtnView;
import com.app.android.minjieprint.ui.view.RoundProgressBar;
import com.app.android.minjieprint.util.BitmapUtil;
import com.app.android.minjieprint.util.SoundUtil;
import com.app.android.minjieprint.util.ToastUtil;
import com.feasycom.bean.BluetoothDeviceWrapper;
import com.feasycom.controler.FscSppApi;
import com.feasycom.controler.FscSppApiImp;
import com.feasycom.controler.FscSppCallbacksImp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.utils.HttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Clicks on the scan, disconnect and print views go to onClick, because initView registers this
 * fragment as their listener.
 */
public class BlueToothListFragment extends BaseFragment {


    private View rootView;

    private Context mContext;

    private DeviceAdapter mAdapter;

    private RoundProgressBar roundprogressbar;

    private LinearLayout ll_divice_info,ll_unconnect,ll_disconnect;
    private RelativeLayout rl_connected;

    private Comm_SubmitBtnView csb_print;
    private ProgressBar pb_blue,pb_red,pb_yellow;
    private TextView tv_blue,tv_red,tv_yellow;

    private TimerTask taskUI;
    private Timer timerUI;

    private PrintLoading_Dialog printLoadingDialog;

    /**
     * Set from the SDK's own connection state each time refreshState runs; being static, it keeps
     * the last value across fragment instances.
     */
    public static boolean isConnected = false;
    /**
     * Request codes for the location and storage permission prompts and the Bluetooth-enable
     * activity; none of the results are read in this class.
     */
    private final int REQUEST_LOCATION = 3;
    private final int REQUEST_FILE = 4;
    private final int ENABLE_BT_REQUEST_ID = 2;

    /**
     * Requested from onResume when fine location has not been granted.
     */
    private static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.BLUETOOTH_PRIVILEGED
    };

    /**
     * Requested only after fine location is granted but external storage reading is not; it
     * repeats the location entries.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.BLUETOOTH_PRIVILEGED
    };

    /**
     * Number of files in the current batch, set by printBitmap_Multi; sendSecond reports count
     * minus the files still queued as the current file number.
     */
    int count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for dialogs, toasts, sounds and the SDK instance, so it is set before any view or
        // callback uses it.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bluetoothlist, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    /**
     * Only called from onViewCreated, so rootView is already inflated here.
     */
    private void initView(){

        iv_scan = rootView.findViewById(R.id.iv_scan);

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new DeviceAdapter();
        recyclerView.setAdapter(mAdapter);

        roundprogressbar = rootView.findViewById(R.id.roundprogressbar);

        ll_divice_info = rootView.findViewById(R.id.ll_divice_info);
        rl_connected = rootView.findViewById(R.id.rl_connected);
        ll_unconnect = rootView.findViewById(R.id.ll_unconnect);
        ll_disconnect = rootView.findViewById(R.id.ll_disconnect);
        csb_print = rootView.findViewById(R.id.csb_print);

        pb_blue = rootView.findViewById(R.id.pb_blue);
        pb_red = rootView.findViewById(R.id.pb_red);
        pb_yellow = rootView.findViewById(R.id.pb_yellow);

        tv_blue = rootView.findViewById(R.id.tv_blue);
        tv_red = rootView.findViewById(R.id.tv_red);
        tv_yellow = rootView.findViewById(R.id.tv_yellow);


        iv_scan.setOnClickListener(this);
        ll_disconnect.setOnClickListener(this);
        csb_print.setOnClickListener(this);

        // Tapping a row makes that device current and starts connecting; a failed connect call is
        // only printed.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            currentDeviceWrapper = (BluetoothDeviceWrapper) adapter.getItem(position);
            try {
                connectionBlueTooth();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }



    /**
     * The SDK instance is fetched, initialized and given fresh callbacks on every resume, and
     * onPause relies on fscSppApi having been set here.
     */
    @Override
    public void onResume() {
        super.onResume();
        fscSppApi = FscSppApiImp.getInstance(mContext);
        fscSppApi.initialize();
        fscSppApi.setSendInterval(10);

        //连接回调
        fscSppApi.setCallbacks(new FscSppCallbacksImp() {
            // Only devices with a non-empty name starting with "PKK" and a wrapper RSSI strictly
            // between -100 and 0 pass: -99 is kept, while -100 and 0 are dropped.
            @Override
            public void sppDeviceFound(BluetoothDeviceWrapper sppDeviceWrapper, int rssi) {

                if (TextUtils.isEmpty(sppDeviceWrapper.getName())){
                    return;
                }
                if (!sppDeviceWrapper.getName().startsWith("PKK")){
                    return;
                }
                if (sppDeviceWrapper.getRssi()<=-100 || sppDeviceWrapper.getRssi()>=0){
                    return;
                }

                // Called for every passing device, even repeated ones; the dialog itself is shown
                // only for the first device found.
                alertBluetoothDeviceFound(sppDeviceWrapper);

                // Devices are de-duplicated by address, once for this scan round's list and once
                // for the rows already shown.
                boolean oldDevice = false;
                for (BluetoothDeviceWrapper temp : mDeviceList) {
                    if (sppDeviceWrapper.getAddress().equals(temp.getAddress())) {
                        oldDevice = true;
                        break;
                    }
                }
                if (!oldDevice){
                    mDeviceList.add(sppDeviceWrapper);
                }

                oldDevice = false;
                for (BluetoothDeviceWrapper temp : mAdapter.getData()) {
                    if (sppDeviceWrapper.getAddress().equals(temp.getAddress())) {
                        oldDevice = true;
                        break;
                    }
                }
                if (!oldDevice){
                    mAdapter.addData(sppDeviceWrapper);
                }

            }

            // Each scan round starts with an empty round list, while the rows on screen stay until
            // the round ends.
            @Override
            public void startScan() {
                Log.d("开始扫描");
                mDeviceList.clear();
                startRefresh();
            }

            @Override
            public void stopScan() {
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopRefresh();
                        // The shown rows are replaced by this round's devices, so a device missed
                        // in the latest round drops out of the list.
                        mAdapter.setNewData(null);
                        mAdapter.addData(mDeviceList);
                        // Created inside the UI-thread runnable, so the delayed restart runs on
                        // the main thread. It is skipped once the screen has been left; onResume
                        // starts scanning again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isResumed()) {
                                    startScanBlueTooth();
                                }
                            }
                        }, 1000);
                    }
                });
            }

            // Also dismisses the "connecting" loader shown by connectionBlueTooth.
            @Override
            public void sppConnected(BluetoothDevice device) {
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshState();
                        CommLoading.dismissLoading();
                    }
                });

            }

            @Override
            public void sppDisconnected(BluetoothDevice device) {
                // Cleared before the UI post so refreshState shows the unconnected panel and
                // zeroes battery and ink.
                currentDeviceWrapper = null;
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshState();
                    }
                });

            }

            @Override
             public void sendPacketProgress(BluetoothDevice device, final int percentage , byte[] value) {
                try {
                    HttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A percentage of 101 is not logged.
                            if (percentage!=101){
                            Log.d("发送进度 = "+percentage);
                            }
                            // Only values below 100 reach the dialog, so it never shows 100 from
                            // this callback.
                            if (printLoadingDialog!=null&&percentage<100){
                                printLoadingDialog.setProgress(percentage);
                            }


                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }


            }
            // The hex form is what gets parsed; parsing is posted to the UI thread because it
            // updates views, toasts and the print dialog.
            @Override
            public void packetReceived(final byte [] dataByte, final String dataString, final String dataHexString) {
                Log.i("dataByte:"+ Arrays.toString(dataByte) +
                        "dataString: "+dataString
                        +"  dataHexString: "+dataHexString);

                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parsePacketReceive(dataHexString);
                    }
                });
            }

        });

        // Only fine location and external storage reading are checked; the other entries of each
        // array are asked for together with them.
        int permission = ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int storageper = ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Location is requested first. Storage is asked for only when location is already granted,
        // so at most one permission prompt appears per resume. Each is asked once per fragment: the
        // prompt pauses and resumes the screen, so a denial would otherwise bring it straight back.
        if (permission != PackageManager.PERMISSION_GRANTED && !isLocationAsked) {
            isLocationAsked = true;
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    getActivity(),
                    PERMISSIONS_LOCATION,
                    REQUEST_LOCATION
            );

        } else if (permission == PackageManager.PERMISSION_GRANTED && storageper != PackageManager.PERMISSION_GRANTED && !isStorageAsked){
            isStorageAsked = true;
            ActivityCompat.requestPermissions(
                    getActivity(),
                    PERMISSIONS_STORAGE,
                    REQUEST_FILE
            );
        }


        // Scanning starts whatever the permission outcome, and refreshState brings the panels in
        // line with the current device.
        startScanBlueTooth();
        refreshState();


    }

    /**
     * Once set, no further connect dialog appears for this fragment instance, since nothing in
     * this class resets it.
     */
    private boolean isFoundDevice;
    private boolean isLocationAsked, isStorageAsked;
    /**
     * The title falls back to the generic alert string when the name is null or empty; confirming
     * makes this device current and connects to it.
     */
    private void alertBluetoothDeviceFound(BluetoothDeviceWrapper device) {
        String title = getString(R.string.comm_title_alert);
        if (device.getName() != null && !device.getName().isEmpty()){
            title = device.getName();
        }
        if (!isFoundDevice){
            Comm_Dialog.showCommDialog(mContext, title, getString(R.string.bluetooth_connect_device_message), getString(R.string.bluetooth_connect_device), getString(R.string.comm_cancel), new CommCallBack() {
                @Override
                public void onResult(Object object) {
                    currentDeviceWrapper = device;
                    connectionBlueTooth();
                }
            },null);
        }
        isFoundDevice = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerUI!=null){
            timerUI.cancel();
            timerUI = null;
        }
        if (taskUI!=null){
            taskUI.cancel();
            taskUI = null;
        }
    }

    /**
     * Stopping the scan here also means the delayed scan restart finds the fragment not resumed
     * and does nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        fscSppApi.stopScan();

        if (timerUI!=null){
            timerUI.cancel();
            timerUI = null;
        }
        if (taskUI!=null){
            taskUI.cancel();
            taskUI = null;
        }

    }

    /**
     * Values for currentAction, which tells parsePacketReceive what the next "82" acknowledgement
     * confirms.
     */
    public static final int Action_Multi = 0;//群发
    public static final int Action_First = 1;//仅发第1条
    public static final int Action_Second = 2;//仅发第2条
    public static final int Action_PrintSetting = 3;//打印设置
    private int currentAction = Action_Multi;//当前发送阶段

    /**
     * Expects space-separated hex byte tokens; token 1 selects the reply type, and any length
     * other than 6 or 8 tokens is ignored.
     */
    private void parsePacketReceive(String dataHexString){
        String [] dataStr = dataHexString.split(" ");

        // A 6-token "82" reply is a send acknowledgement whose status is token 3; "00" means
        // success, and anything else shows an error and closes the print dialog.
        if (dataStr.length==6){
            if ("82".equals(dataStr[1])){
                if ("00".equals(dataStr[3])){
                    // Header ack leads to print(); first-packet ack leads to sendSecond();
                    // second-packet ack leads back to print(), which sends the next queued file or
                    // ends the batch once the queue is empty.
                    switch (currentAction){
                        case Action_Multi:
                            //发送头成功，开始发第一车数据
                            print();
                            handler.removeCallbacks(runnable);
                            Log.i("发帧头 成功");
                            break;
                        case Action_First:
                            //第一帧数据发送成功，开始发第二车数据
                            sendSecond();
                            Log.i("发第1次 成功");
                            break;
                        case Action_Second:
                            //第二帧数据发送成功，去发第一针数据
                            print();
                            // With two files the order is header, file 1 first, file 1 second,
                            // file 2 first, file 2 second, then print() finds the queue empty and
                            // reports success.
                            Log.i("发第2次 成功");
                            break;
                        case Action_PrintSetting:

                            ToastUtil.showSuccess(mContext,"设置成功");
                            break;

                    }
                }else {
                    ToastUtil.showError(mContext,getString(R.string.printdialog_send_fail));
                    hidePrintLoadingDialog();
                }
            }else if ("81".equals(dataStr[1])){
                //获取电池电量
                int batteryProgress = (int) Long.parseLong(dataStr[3],16);
                // Token 3 of an "81" reply is read as hex, so "5A" gives 90 on the round bar.
                setBattery(batteryProgress);
            }
        }else if(dataStr.length==8){
            // An 8-token "80" reply carries the three ink levels as hex in tokens 3 to 5, for
            // example "32" giving 50.
            if ("80".equals(dataStr[1])){
                int inkRemaining1 = (int) Long.parseLong(dataStr[3],16);
                int inkRemaining2 = (int) Long.parseLong(dataStr[4],16);
                int inkRemaining3 = (int) Long.parseLong(dataStr[5],16);
                setRemainingInk(inkRemaining1,inkRemaining2,inkRemaining3);
            }
        }

    }

    /**
     * Gets 0 whenever refreshState finds no current device.
     */
    private void setBattery(int br){
        roundprogressbar.setProgress(br);
    }

    /**
     * Each level goes both to its bar and, with a percent sign, to its label.
     */
    private void setRemainingInk(int inkRemaining1,int inkRemaining2,int inkRemaining3){
        pb_blue.setProgress(inkRemaining1);
        pb_red.setProgress(inkRemaining2);
        pb_yellow.setProgress(inkRemaining3);

        tv_blue.setText(inkRemaining1+"%");
        tv_red.setText(inkRemaining2+"%");
        tv_yellow.setText(inkRemaining3+"%");
    }

    /**
     * The panel choice follows currentDeviceWrapper, which is set when a connection is requested
     * and cleared on disconnect, while isConnected is taken from the SDK.
     */
    private void refreshState(){
         if (currentDeviceWrapper!=null){
             rl_connected.setVisibility(View.VISIBLE);
             ll_unconnect.setVisibility(View.GONE);
         }else {
             rl_connected.setVisibility(View.GONE);
             ll_unconnect.setVisibility(View.VISIBLE);
             setBattery(0);
             setRemainingInk(0,0,0);
         }
        isConnected = fscSppApi.isConnected();
    }


    /**
     * If Bluetooth is off, the system enable prompt is launched, but the scan call is still made
     * at once without waiting for its result.
     */
    public void startScanBlueTooth() {
        if (!fscSppApi.isBtEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, ENABLE_BT_REQUEST_ID);
        }
        // With the stopScan callback's 1000 ms delayed restart, scanning repeats in rounds while
        // the fragment is resumed.
        fscSppApi.startScan(5000);

    }

    /**
     * Does nothing without a current device; the loader shown here is dismissed by the
     * sppConnected callback.
     */
    public void connectionBlueTooth() {
        if (currentDeviceWrapper != null) {
            fscSppApi.connect(currentDeviceWrapper.getAddress());
            CommLoading.showLoading(mContext, getString(R.string.bluetooth_connecting));
        }
    }

    /**
     * Only calls disconnect when the SDK reports a connection, and any exception is swallowed; the
     * panels update later through sppDisconnected.
     */
    public void disConnectionBlueTooth() {
        try {
            if (fscSppApi.isConnected()){
                fscSppApi.disconnect();
            }
        } catch (Exception e) {

        }
    }

    /**
     * A single file is sent through the batch path as a one-element list.
     */
    public void printBitmap(LocalFileInfo info){
        List<LocalFileInfo> infoList = Arrays.asList(info);
        printBitmap_Multi(infoList);
    }

    /**
     * The given files are copied into localFileInfoList, which print() consumes from the front.
     */
    public void printBitmap_Multi(List<LocalFileInfo> infoList){
        localFileInfoList.clear();
        localFileInfoList.addAll(infoList);
        count = localFileInfoList.size();
        if (fscSppApi.isConnected()){
            // The Chinese transfer sound is played only when the current language equals
            // Locale.CHINESE; any other language gets the English one.
            if (LangugeManager.getCurrentLanguge().equals(Locale.CHINESE)){
                SoundUtil.getInstance().playTransferFileSound(mContext);
            }else {
                SoundUtil.getInstance().playTransferFileEnSound(mContext);
            }
            showPrintLoadingDialog();
            try {
                // The device number is the name with every "PKK" removed. For "PKK20000001" it is
                // 20000001, above 10000000, so the file-count header goes first. For "PKK123" it
                // is 123, so isold is set and the first file is sent with no header.
                int deviceNumber = Integer.parseInt(currentDeviceWrapper.getName().replace("PKK",""));
                // Exactly 10000000 counts as an old device.
                if (deviceNumber>10000000){
                    isold = false;
                    sendMultiData();
                }else {
                    isold = true;
                    print();
                }
            }catch (Exception e){
                // An unparsable name, or any other throw in the try, falls back to the header path
                // and leaves isold at its previous value.
                sendMultiData();
            }

        }else {
            ToastUtil.showWarning(mContext,getString(R.string.bluetooth_connect_tips));
        }
    }

    /**
     * Queue of files still to send; the head is removed once its packets have been built.
     */
    List<LocalFileInfo> localFileInfoList = new ArrayList<>();
    /**
     * Passed to each BuildPackgeManager to select how packets are built for the device.
     */
    boolean isold = false;

    /**
     * An empty queue is how a batch ends: print() then reports success and closes the print
     * dialog.
     */
    private void print(){
        if (localFileInfoList.size()>0){
            if (fscSppApi.isConnected()){

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Bitmap building and JSON parsing run off the UI thread; only the first
                        // send is posted back to it.
                        LocalFileInfo localFileInfo = localFileInfoList.get(0);
                        Bitmap printBitmap = BitmapUtil.getPrintBitmap(localFileInfo.snapshot);
                        boolean isContainsImageView = false;
                        try {
                            // The element list is parsed from viewStr; if parsing throws, the
                            // image flag stays false and printing continues.
                            localFileInfo.views = new Gson().fromJson(localFileInfo.viewStr,new TypeToken<List<ElementsInfo>>(){}.getType());
                            for (ElementsInfo info:localFileInfo.views){
                                if ("图片".equals(info.viewtype)){
                                    isContainsImageView = true;
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Log.i("是否包含图片："+ isContainsImageView);
                        // The manager is a shared field, so sendFirstData and sendSecond build
                        // their packets from the file whose manager was created last.
                        manager = new BuildPackgeManager(printBitmap, isContainsImageView,isold);
                        //发送第一帧数据
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendFirstData();
                            }
                        });


                        //删除首位，发送数据完毕后执行下一条
                        localFileInfoList.remove(0);
                    }
                }).start();

            }else {
                ToastUtil.showWarning(mContext,getString(R.string.bluetooth_connect_tips));
                hidePrintLoadingDialog();
            }
        }else {
            ToastUtil.showSuccess(mContext,getString(R.string.printdialog_send_success));
            hidePrintLoadingDialog();
        }

    }

    /**
     * Holds the packet builder for the file being sent; it is replaced for each file.
     */
    BuildPackgeManager manager;

    Handler handler = new Handler();
    /**
     * Hides the print dialog and warns that printing failed; the header acknowledgement removes
     * any pending run of it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            hidePrintLoadingDialog();
            ToastUtil.showWarning(mContext,getString(R.string.bluetooth_print_fail));
        }
    };

    /**
     * currentAction is set before sending so the acknowledgement leads to print(); the header
     * carries the number of queued files.
     */
    public void sendMultiData(){
        if (fscSppApi.isConnected()){
            Log.i("发祯头");
            try {
                currentAction = Action_Multi;
                byte[] data = BuildPackgeManager.buildPacket_mutiFile(localFileInfoList.size());
                Log.i("data:"+Arrays.toString(data));
                fscSppApi.send(data);
            }catch (Exception e){
                e.printStackTrace();
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 3000);
        }else {
            ToastUtil.showWarning(mContext,getString(R.string.bluetooth_connect_tips));
        }
    }

    /**
     * Sets Action_First even when not connected, so an acknowledgement arriving later still leads
     * to sendSecond.
     */
    public void sendFirstData(){
        currentAction = Action_First;
        if (fscSppApi.isConnected()){
            Log.i("发第1次");
            try {
                byte[] data = manager.buildPacket_First();
                fscSppApi.send(data);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            ToastUtil.showWarning(mContext,getString(R.string.bluetooth_connect_tips));
        }




    }

    /**
     * The dialog is updated before sending. With 3 files, the first file's second packet shows 1
     * of 3, because the first file was removed from the queue when it was built.
     */
    private void sendSecond(){
        currentAction = Action_Second;
        if (fscSppApi.isConnected()){
            Log.i("发第2次");
            if (printLoadingDialog != null) {
                printLoadingDialog.setData(count,count-localFileInfoList.size());
            }
            try {
                byte[] data = manager.buildPacket_sencond();
                fscSppApi.send(data);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            ToastUtil.showWarning(mContext,getString(R.string.bluetooth_connect_tips));
        }


    }

    /**
     * Settings are packed by a static builder, so no file or manager is needed; a successful
     * acknowledgement only shows a toast.
     */
    private void send_PrintSetting(PrintSettingInfo info){
        currentAction = Action_PrintSetting;
        if (fscSppApi.isConnected()){
            Log.i("发打印设置");
            try {
                byte[] data = BuildPackgeManager.buildPacket_printsetting(info);
                fscSppApi.send(data);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            ToastUtil.showWarning(mContext,getString(R.string.bluetooth_connect_tips));
        }


    }

    /**
     * The dialog is created lazily; its dismiss listener nulls the field, so the next show makes a
     * fresh dialog and progress callbacks stop updating after dismissal.
     */
    private void showPrintLoadingDialog() {
        if (printLoadingDialog == null) {
            printLoadingDialog = new PrintLoading_Dialog(mContext);
            printLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    printLoadingDialog = null;
                }
            });
        }
        printLoadingDialog.show();
    }

    /**
     * Dismissing triggers the listener set in showPrintLoadingDialog, which clears the field.
     */
    private void hidePrintLoadingDialog(){
        if (printLoadingDialog!=null){
            printLoadingDialog.dismiss();
        }
    }


    /**
     * The base class's handling runs first.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_scan:
                // The rows are cleared before scanning so the list is rebuilt from the new scan.
                mAdapter.setNewData(null);
                startScanBlueTooth();
                break;

            case R.id.ll_disconnect:
                disConnectionBlueTooth();
                break;
            case R.id.csb_print:
                // Printing is only requested through the default EventBus; this class does not
                // subscribe to Event_BeginPrint.
                EventBus.getDefault().post(new Event_BeginPrint());
                break;
        }
    }


    private ImageView iv_scan;
    /**
     * Devices seen in the current scan round, unique by address; startScan clears it and stopScan
     * copies it into the adapter.
     */
    List<BluetoothDeviceWrapper> mDeviceList = new ArrayList<>();

    /**
     * Spins the scan icon about its centre once every 500 ms, repeating until stopRefresh clears
     * the animation.
     */
    private void startRefresh() {
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(500);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setRepeatCount(Animation.INFINITE);//设置重复次数
        iv_scan.startAnimation(rotate);
    }

    private void stopRefresh() {
        iv_scan.clearAnimation();
    }

    /**
     * Assigned in onResume, where its callbacks are also registered.
     */
    FscSppApi fscSppApi;
    /**
     * Set by a row tap or the found-device dialog, and cleared only by sppDisconnected.
     */
    private BluetoothDeviceWrapper currentDeviceWrapper;

    /**
     * EventBus delivers this on the main thread, so send_PrintSetting runs there like the other
     * sends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event_PrintSetting event) {
        send_PrintSetting(event.printSettingInfo);

    }

}
