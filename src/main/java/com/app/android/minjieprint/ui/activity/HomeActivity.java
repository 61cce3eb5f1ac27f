/*
 * Home screen that shows a snapshot of the current label file, lets the user create, open, list
 * and print files, and hosts the Bluetooth printer list fragment. On every resume, getData reloads
 * all LocalFileInfo rows through LitePal, keeps or re-resolves currentFileInfo by filename, and
 * switches between the snapshot canvas and the create prompt. Taps on the canvas open
 * FileEditActivity for the current file, or ask for a new unique name when there is none. Printing
 * from the button and from EventBus events goes through print(), which hands currentFileInfo to
 * the fragment. Pressing back twice within EXIT_TIME sends the user to the launcher.
 */
package com.app.android.minjieprint.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.bean.LocalFileInfo;
import com.app.android.minjieprint.dialog.CommInput_Dialog;
import com.app.android.minjieprint.event.Event_BeginPrint;
import com.app.android.minjieprint.event.Event_CurrentFile;
import com.app.android.minjieprint.event.Event_MultiFile_Print;
import com.app.android.minjieprint.tool.CommToast;
import com.app.android.minjieprint.tool.SPUtil;
import com.app.android.minjieprint.ui.fragment.BlueToothListFragment;
import com.app.android.minjieprint.ui.view.MultiStateView;
import com.app.android.minjieprint.util.BitmapUtil;
import com.app.android.minjieprint.util.ToastUtil;
import com.app.android.minjieprint.util.Util;

import es.dmoral.toasty.Toasty;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class HomeActivity extends BaseActivity {
    /**
     * Its retry listener switches to LOADING and calls getData again.
     */
    MultiStateView multipleStatusView;   //加载状态
    //二维码
    int RequestCode_Scan;
    /**
     * Window in milliseconds within which a second back press leaves the app.
     */
    private static final int EXIT_TIME = 2000;
    /**
     * Time of the last back press that showed the hint. Starting at 0 makes the first press always
     * exceed EXIT_TIME and show the hint.
     */
    private long mExitTime = 0;
    /**
     * Owns printer selection and printing. print() and the multi-print event call it directly, so
     * it must be created in initView before any of them runs.
     */
    BlueToothListFragment blueToothListFragment;
    /**
     * Screen width minus 16dp, set in initView. On a 1080-pixel-wide screen where 16dp comes to 48
     * px, this is 1032.
     */
    int canvasWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_home);
        // initView must run before onResume, because getData writes to the views it looks up.
        initView();


        // Asks for storage permission once at creation. onRequestPermissionsResult does not act on
        // this request code; it handles only the camera code.
        checkFilePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here makes the page show the database state each time the user comes back from
        // another screen.
        getData();
    }

    LinearLayout ll_add_file;
    LinearLayout ll_file_list;
    LinearLayout ll_print;
    RelativeLayout rl_canvas;
    HorizontalScrollView scrollview_canvas;
    ImageView iv_snap;
    TextView tv_click_to_create;
    LinearLayout ll_canvas;

    private void initView() {
        canvasWidth = getResources().getDisplayMetrics().widthPixels - Util.dip2px(mContext, 16);

        setTitle(getResources().getString(R.string.app_name));
        // A tap on this icon reaches onClick as public_title_right_img, which opens
        // SettingActivity.
        setRightImgClickListener(R.drawable.ico_edit_white);

        multipleStatusView = findViewById(R.id.multiplestatusView);
        multipleStatusView.setOnRetryListener(view -> {
            multipleStatusView.setViewState(MultiStateView.ViewState.LOADING);
            getData();
        });

        ll_add_file = findViewById(R.id.ll_add_file);
        ll_file_list = findViewById(R.id.ll_file_list);
        ll_print = findViewById(R.id.ll_print);
        rl_canvas = findViewById(R.id.rl_canvas);
        iv_snap = findViewById(R.id.iv_snap);
        scrollview_canvas = findViewById(R.id.scrollview_canvas);
        tv_click_to_create = findViewById(R.id.tv_click_to_create);
        ll_canvas = findViewById(R.id.ll_canvas);

        // All these views route to onClick. The five canvas-related ids share one case there.
        ll_add_file.setOnClickListener(this);
        ll_file_list.setOnClickListener(this);
        ll_print.setOnClickListener(this);
        iv_snap.setOnClickListener(this);
        rl_canvas.setOnClickListener(this);
        scrollview_canvas.setOnClickListener(this);
        tv_click_to_create.setOnClickListener(this);
        ll_canvas.setOnClickListener(this);

        //打印机
        blueToothListFragment = new BlueToothListFragment();
        //fragment交换
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.framelayout, blueToothListFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Refreshed by getData and read by both name dialogs to reject duplicate names. It may be null
     * or empty.
     */
    List<LocalFileInfo> localFileList;  //文件列表

    //请求页面数据
    private void getData() {
        localFileList = DataSupport.findAll(LocalFileInfo.class);
        // With no selection yet, the first stored row becomes current; with no rows it stays null.
        // Otherwise the row with the same filename is looked up again so its fields are fresh; if
        // none matches, the old object is kept.
        if (currentFileInfo == null) {
            if (localFileList != null && localFileList.size() > 0) {
                currentFileInfo = localFileList.get(0);
            }
        } else {
            getCurrentFile(currentFileInfo.filename);
        }

        if (currentFileInfo != null) {
            try {
                // Any exception thrown while loading or measuring the snapshot is caught and
                // printed. The canvas still becomes visible below it.
                Bitmap bitmap = BitmapUtil.getSmallBitmap(currentFileInfo.snapshot);
                iv_snap.setImageBitmap(bitmap);

                //图片比画布窄时撑满画布宽度
                if (bitmap.getWidth() < canvasWidth) {
                    ll_canvas.setLayoutParams(new LinearLayout.LayoutParams(canvasWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    ll_canvas.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The scroll view and the create prompt are mutually exclusive, keyed only on whether
            // a current file exists.
            scrollview_canvas.setVisibility(View.VISIBLE);
            tv_click_to_create.setVisibility(View.GONE);
        } else {
            tv_click_to_create.setVisibility(View.VISIBLE);
            scrollview_canvas.setVisibility(View.GONE);
        }
    }

    /**
     * Loads every row again and scans them in order; the first row whose filename equals the
     * argument becomes current. A null or empty name, or no match, leaves currentFileInfo
     * unchanged.
     */
    private void getCurrentFile(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            List<LocalFileInfo> localFileInfos = DataSupport.findAll(LocalFileInfo.class);
            if (localFileInfos != null) {
                for (int i = 0; i < localFileInfos.size(); i++) {
                    // 查询当前的选择文件
                    if (filename.equals(localFileInfos.get(i).filename)) {
                        //当前选择文件
                        currentFileInfo = localFileInfos.get(i);
                        break;
                    }
                }
            }
        }
    }

    //按两次退出
    @Override
    public void onBackPressed() {
        // Example: with mExitTime 0, a press at t=10000 shows the hint and stores 10000. A second
        // press at 11500 gives 1500, which is not above 2000, so it starts the launcher. The
        // activity itself is not finished.
        if ((System.currentTimeMillis() - mExitTime) > EXIT_TIME) {
            Toasty.info(mContext, getString(R.string.home_press_back)).show();
            mExitTime = System.currentTimeMillis();
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    @Override
    public void onClick(View v) {
        // Counter used for default file names, 1 when nothing has been stored yet. It is read on
        // every click, even for cases that do not use it.
        int num = SPUtil.getIntValue(mContext, "FileName_Num", 1);
        Intent mIntent;
        switch (v.getId()) {
            case R.id.public_title_right_img://设置
                startActivity(new Intent(mContext, SettingActivity.class));
                break;
            case R.id.public_title_left_img://扫码添加
                checkCameraPermission();
                break;
            case R.id.ll_add_file://添加文件
                CommInput_Dialog dialog = new CommInput_Dialog(mContext);
                dialog.setDefault("PKK" + Util.getSerialNumber(num));
                // A name equal to an existing filename (exact, case-sensitive) shows a toast and
                // returns without opening the editor. Otherwise the editor opens with the name and
                // the counter goes up, even if the user typed a name other than the default.
                dialog.setIntputCallBack(o -> {
                    String input = (String) o;
                    //判断名字是否存在
                    if (localFileList != null) {
                        for (int i = 0; i < localFileList.size(); i++) {
                            if (input.equals(localFileList.get(i).filename)) {
                                CommToast.showToast(mContext, getString(R.string.home_dialog_hasfile));
                                return;
                            }
                        }
                    }
                    Intent mIntent1 = new Intent(mContext, FileEditActivity.class);
                    mIntent1.putExtra("fileName", input);
                    startActivity(mIntent1);
                    // The counter is read again rather than reusing num, so any change to it made
                    // while the dialog was open is kept.
                    int num1 = SPUtil.getIntValue(mContext, "FileName_Num", 1);
                    num1++;
                    SPUtil.putValue(mContext, "FileName_Num", num1);  //每次创建完后依次编号
                });
                dialog.show();
                break;
            case R.id.ll_file_list://文件列表
                mIntent = new Intent(mContext, FileListActivity.class);
                startActivity(mIntent);
                break;
            case R.id.ll_print://打印
                print();
                break;

            case R.id.ll_canvas:
            case R.id.rl_canvas:
            case R.id.scrollview_canvas:
            case R.id.tv_click_to_create:
            case R.id.iv_snap:       //打开编辑界面
                // An existing current file is opened for editing straight away, and return skips
                // the naming dialog.
                if (currentFileInfo != null) {
                    //已有文件时直接进入编辑界面
                    Intent mIntent_Edit = new Intent(mContext, FileEditActivity.class);
                    mIntent_Edit.putExtra("fileName", currentFileInfo.filename);
                    startActivity(mIntent_Edit);
                    return;
                }
                //弹出对话框
                CommInput_Dialog createDialog = new CommInput_Dialog(mContext);
                createDialog.setDefault("PKK" + Util.getSerialNumber(num));
                createDialog.setIntputCallBack(o -> {
                    String input = (String) o;
                    //判断名字是否存在
                    if (localFileList != null) {
                        for (int i = 0; i < localFileList.size(); i++) {
                            if (input.equals(localFileList.get(i).filename)) {
                                CommToast.showToast(mContext, getString(R.string.home_dialog_hasfile));
                                return;
                            }
                        }
                    }
                    Intent mIntent1 = new Intent(mContext, FileEditActivity.class);
                    mIntent1.putExtra("fileName", input);
                    startActivity(mIntent1);
                    int num1 = SPUtil.getIntValue(mContext, "FileName_Num", 1);
                    num1++;
                    SPUtil.putValue(mContext, "FileName_Num", num1);  //每次创建完后依次编号
                });
                createDialog.show();
                break;
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches in order to open the scanner.
     */
    int REQUEST_PERMISSION_CAMERA = 10001;

    private void checkCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 动态申请拍照权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
        } else {
            // 已有摄像头权限，打开摄像头
            openScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera request is handled. An empty grantResults, as when the request is
        // interrupted, counts as a denial and shows the toast.
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户授权拍照权限，打开摄像头
                openScan();
            } else {
                // 用户拒绝授权，弹出提示框
                CommToast.showToast(getApplicationContext(), "权限被禁止，无法打开相机");
            }
        }
    }

    //二维码扫码
    private void openScan() {
        Intent intent = new Intent(mContext, ScanCaptureActivity.class);
        // The scan result arrives in onActivityResult, which only forwards to super.
        startActivityForResult(intent, RequestCode_Scan);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    int REQUEST_WRITE_EXTERNAL_STORAGE = 200;

    //检查文件读写权限
    private void checkFilePermission() {
        if (ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale toast appears only when the system reports that a rationale should be
            // shown. The permission request is made either way.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * The selected file. null means there is no file: print() then warns, and getData shows the
     * create prompt.
     */
    LocalFileInfo currentFileInfo;

    /**
     * Runs on the main thread, because print() touches the fragment and shows toasts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event_BeginPrint event) {
        print();
    }

    /**
     * The order matters: select the named file, refresh the views (getData re-resolves the same
     * name), then print. If the name is not found, the previously current file is printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event_CurrentFile event) {
        getCurrentFile(event.fileName);
        getData();
        print();
    }

    /*打印多张图片*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event_MultiFile_Print event) {
        // Passes the event's list straight to the fragment, without touching currentFileInfo.
        blueToothListFragment.printBitmap_Multi(event.localFileInfos);
    }

    private void print() {
        // With nothing selected, a warning is shown and the fragment is never called.
        if (currentFileInfo == null) {
            ToastUtil.showWarning(mContext, Util.getString(R.string.home_btn_print_create));
            return;
        }
        blueToothListFragment.printBitmap(currentFileInfo);
    }

}
