/*
 * Lets the user pick a found or bonded Bluetooth device of the imaging major class and, on a tap,
 * opens a Print_Dialog with a bitmap of the snapshot of the LocalFileInfo named by the fileName
 * extra. onCreate finds that record, builds two lists over the shared divices and bindedDevices,
 * starts a BLE scan, registers a receiver for discovery and bonding, then runs checkPermiss,
 * checkGPS and scanBlue in turn. scanBlue refreshes the bonded list and starts classic discovery,
 * whose broadcasts fill the found list while the right title icon spins.
 */
package com.app.android.minjieprint.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.adapter.MyBlueToothListAdapter;
import com.app.android.minjieprint.bean.LocalFileInfo;
import com.app.android.minjieprint.dialog.Print_Dialog;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.tool.CommToast;
import com.app.android.minjieprint.tool.Log;
import com.app.android.minjieprint.ui.view.MultiStateView;
import com.app.android.minjieprint.util.BitmapUtil;
import com.feasycom.controler.FscBleCentralApiImp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.litepal.crud.DataSupport;

public class BlueToothListActivity extends BaseActivity {


    RecyclerView recyclerview, recyclerview_binded;
    MultiStateView multiplestatusView;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Chosen in onCreate; stays null when no fileName extra is given or none matches, and then
     * device taps do nothing.
     */
    LocalFileInfo localFileInfo;

    MyBlueToothListAdapter adapter, adapter_binded;
    /**
     * Found devices; adapter holds this same list, so every change needs
     * adapter.notifyDataSetChanged.
     */
    List<BluetoothDevice> divices = new ArrayList<>();
    /**
     * Bonded imaging devices, rebuilt by getBondDevice and shown by adapter_binded.
     */
    List<BluetoothDevice> bindedDevices = new ArrayList<>();

    /**
     * Shared by both adapters, so a tap in either list opens the print dialog for that device. Any
     * exception while making the bitmap or showing the dialog is caught and printed.
     */
    CommCallBack callBack = new CommCallBack() {
        @Override
        public void onResult(Object o) {
            BluetoothDevice bluetoothDevice = (BluetoothDevice) o;

            if (localFileInfo != null) {
                try {

                    Bitmap smallBitmap =BitmapUtil.getSmallBitmap(localFileInfo.snapshot);

                    Print_Dialog print_dialog = new Print_Dialog(mContext);
                    print_dialog.setData(smallBitmap, bluetoothDevice);
                    print_dialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads every LocalFileInfo and keeps the first whose filename equals the extra; an empty
        // or missing extra skips the lookup.
        String fileName = getIntent().getStringExtra("fileName");
        if (!TextUtils.isEmpty(fileName)) {
            List<LocalFileInfo> list = DataSupport.findAll(LocalFileInfo.class);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (fileName.equals(list.get(i).filename)) {
                        localFileInfo = list.get(i);
                        break;
                    }
                }
            }
        }

        // The layout is set before initView, which looks up its views.
        setContentView(R.layout.activity_bluetoothlist);
        initView();


        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //配对监听
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);  //搜索开始
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); //搜索结束
        filter.addAction(BluetoothDevice.ACTION_FOUND);  //寻找到设备
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);//配对请求
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//配对状态变化
        // Registered here and unregistered in onDestroy, tying the receiver to this activity's
        // life.
        this.registerReceiver(bluetoothReceiver, filter);

        // Permission and location checks run last, once the adapter and receiver exist, because
        // the chain can end in scanBlue.
        checkPermiss();
    }


    private void initView() {
        setTitle("蓝牙连接");
        setLeftImgClickListener();
        // The refresh icon doubles as the scan indicator: startRefrsh spins it, and a tap on it
        // reruns checkPermiss.
        setRightImgClickListener(R.drawable.ico_refresh);

        multiplestatusView = this.findViewById(R.id.multiplestatusView);
        multiplestatusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);

            }
        });


        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new MyBlueToothListAdapter(mContext, callBack);
        adapter.setData(divices);
        recyclerview.setAdapter(adapter);
        recyclerview.setHasFixedSize(true);
        recyclerview.setNestedScrollingEnabled(false);

        recyclerview_binded = findViewById(R.id.recyclerview_binded);
        recyclerview_binded.setLayoutManager(new LinearLayoutManager(mContext));
        adapter_binded = new MyBlueToothListAdapter(mContext, callBack);
        adapter_binded.setData(bindedDevices);
        recyclerview_binded.setAdapter(adapter_binded);
        recyclerview_binded.setHasFixedSize(true);
        recyclerview_binded.setNestedScrollingEnabled(false);

        // BLE setup through the Feasycom library; this scan runs apart from the classic discovery
        // in scanBlue.
        FscBleCentralApiImp mBleService = FscBleCentralApiImp.getInstance(this);
        // 首先对ble进行初始化
        mBleService.initialize();
        if (!mBleService.isBtEnabled()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 2 is matched in onActivityResult, which starts scanBlue on return if
            // location is on.
            startActivityForResult(enableBtIntent, 2);
        }


        mBleService.startScan(10*1000);

    }

    /**
     * Keeps only bonded devices whose class is reported and whose major class is IMAGING; a device
     * with no class is skipped. The list is cleared first so devices unbonded since the last call
     * drop out.
     */
    public void getBondDevice() {

        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();

        bindedDevices.clear();
        for (BluetoothDevice device : devices) {
            if (device.getBluetoothClass() != null && device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                bindedDevices.add(device);
            }
        }
        adapter_binded.notifyDataSetChanged();

    }

    /**
     * 扫描蓝牙
     *
     * @return 开启扫描是否成功
     */
    public boolean scanBlue() {

        // The bonded list is refreshed even when Bluetooth is off, if the device has it. The found
        // list is then emptied so the new discovery starts from nothing.
        if (isSupportBlue()) {
            getBondDevice();
        }

        divices.clear();
        adapter.notifyDataSetChanged();
        if (!isBlueEnable()) {
            return false;
        }

        // A running discovery is cancelled before a new one; startDiscovery's result is returned,
        // false if it did not start.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        return mBluetoothAdapter.startDiscovery();
    }

    /**
     * 尝试与设备配对
     */
    public void pinBlueTooth(BluetoothDevice bluetoothDevice) {

        if (bluetoothDevice == null) {
            Log.e("设备不可以为空");
            return;
        }

        // Discovery is heavy work for the radio, so it is stopped before bonding.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            Log.d("attemp to bond:" + bluetoothDevice.getName());
            try {
                // createBond's return value only says whether bonding started, and it is just
                // logged.
                Log.e("是否配对成功：" + bluetoothDevice.createBond());
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("配对失败");

            }
        }

    }

    /***************************************蓝牙处理***************************************/

    /**
     * 判断是否支持蓝牙
     *
     * @return 是否支持
     */
    public boolean isSupportBlue() {
        // Null when the device has no Bluetooth adapter.
        return mBluetoothAdapter != null;
    }

    /**
     * 判断是否支持蓝牙并开启
     *
     * @return 是否成功开启蓝牙
     */
    public boolean isBlueEnable() {
        return (isSupportBlue() && mBluetoothAdapter.isEnabled());
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.public_title_right_img) {
            checkPermiss();
        }
    }

    /**
     * Spins the right icon one full turn every 500 ms about its centre, repeating until stopRefrsh
     * clears the animation.
     */
    private void startRefrsh() {
        ImageView img = findViewById(R.id.public_title_right_img);
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        img.startAnimation(rotateAnimation);

    }

    private void stopRefrsh() {
        ImageView img = findViewById(R.id.public_title_right_img);
        img.clearAnimation();
    }


    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_DEVICE is absent for discovery start and finish, so device is null there and
            // is read only in the found and bond cases.
            String action = intent.getAction();

            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            switch (action) {
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    startRefrsh();
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    // Adds a device once: skipped if its class is missing, its major class is not
                    // IMAGING, or the list already holds it; BluetoothDevice equality is by
                    // address, so repeated broadcasts for one device add it once.
                    if (device.getBluetoothClass() != null && device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING && !divices.contains(device)) {
                        divices.add(device);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    stopRefrsh();
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    switch (device.getBondState()) {
                        case BluetoothDevice.BOND_BONDING:
                            Log.d("绑定中");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            Log.d("绑定成功");
                            CommToast.showToast(mContext, "配对成功");

                            // A new bond reruns scanBlue, which refreshes the bonded list and
                            // restarts discovery with an empty found list.
                            scanBlue();
                            break;
                        case BluetoothDevice.BOND_NONE:
                            Log.d("绑定失败");
                            CommToast.showToast(mContext, "配对失败");
                            break;
                    }
                    // Refreshes the found list whatever the new bond state.
                    adapter.notifyDataSetChanged();
                    break;
                case BluetoothDevice.ACTION_PAIRING_REQUEST:
                    Log.d("收到配对请求...");
                    break;


            }

        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothReceiver);
    }


    /**
     * 检查定位权限，未授予时动态申请
     */
    private void checkPermiss() {
        // Location permission is asked for because classic discovery results on Android depend on
        // it.
        String[] allNeedRequestPermissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };

        // 逐个判断哪些权限未授予，未授予的权限存储到mPermissionList中
        List<String> mPermissionList = new ArrayList<>();
        for (int i = 0; i < allNeedRequestPermissions.length; i++) {
            String permission = allNeedRequestPermissions[i];
            if (ContextCompat.checkSelfPermission(BlueToothListActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }

        // Example: with fine granted and coarse missing, only coarse is requested under code 100;
        // with both granted, checkGPS runs at once.
        if (!mPermissionList.isEmpty()) {
            //未授予的权限为mPermissionList存储
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 100);
        } else {
            //权限均已授予，检查定位服务

            checkGPS();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // Only the first result is checked, which is the first permission requested; in the
            // example above that is coarse.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkGPS();
            } else {
                CommToast.showToast(mContext, "权限被拒绝，无法使用蓝牙功能");
            }

        }
    }


    /**
     * True when either the GPS or the network location provider is on.
     */
    public static final boolean isGpsEnable(Context context) {
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }

        return false;
    }

    /**
     * With location on, scanning starts now; otherwise the location settings open under code 10011
     * and onActivityResult resumes the scan.
     */
    public void checkGPS() {
        if (isGpsEnable(mContext)) {
            scanBlue();
        } else {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 10011);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the location settings (10011) or the Bluetooth prompt (2): the scan that could
        // not run before starts now if location is on.
        if ((requestCode == 10011 || requestCode == 2) && isGpsEnable(mContext)) {
            scanBlue();
        }
    }
}
