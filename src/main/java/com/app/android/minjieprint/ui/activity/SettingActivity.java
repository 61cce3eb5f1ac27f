/*
 * Shows the settings screen: rows that mostly open other activities, a row for the login state and
 * a logout button. initView binds every row and sends their clicks to onClick, which branches on
 * the view id. onResume and the Event_Logout subscriber both redraw the login row and the logout
 * button from UserManager.isLogin. The print-settings row opens only while the static
 * BlueToothListFragment.isConnected flag is true. The two privacy rows open the same
 * YingSiActivity, passing a "type" extra of 0 or 1.
 */
package com.app.android.minjieprint.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.dialog.Comm_Dialog;
import com.app.android.minjieprint.event.Event_Logout;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.manager.Config;
import com.app.android.minjieprint.manager.UserManager;
import com.app.android.minjieprint.tool.CommToast;
import com.app.android.minjieprint.tool.SPUtil;
import com.app.android.minjieprint.ui.fragment.BlueToothListFragment;
import com.app.android.minjieprint.ui.view.Comm_TitleView;
import com.app.android.minjieprint.ui.view.MultiStateView;
import com.app.android.minjieprint.util.ToastUtil;
import com.app.android.minjieprint.util.Util;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity {
    MultiStateView multiplestatusView;
    Comm_TitleView tv_print;
    Comm_TitleView tv_version;
    Comm_TitleView tv_logo;
    Comm_TitleView tv_fontmanager;
    Comm_TitleView tv_languge;
    Comm_TitleView tv_printsetting;
    TextView tv_logout;
    TextView tv_yingsi;
    TextView tv_yingsi1;
    Comm_TitleView tv_islogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Views must be bound here, before onResume runs, because onResume reads tv_islogin and
        // tv_logout.
        initView();
        getData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        this.setTitle(getResources().getString(R.string.title_setting));
        setLeftImgClickListener();
        multiplestatusView = findViewById(R.id.multiplestatusView);
        // Retry puts the view into its LOADING state and then calls getData again.
        multiplestatusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
                getData();
            }
        });

        tv_print = findViewById(R.id.tv_print);
        tv_islogin = findViewById(R.id.tv_islogin);
        tv_logout = findViewById(R.id.tv_logout);
        tv_version = findViewById(R.id.tv_version);
        tv_logo = findViewById(R.id.tv_logo);
        tv_fontmanager = findViewById(R.id.tv_fontmanager);
        tv_languge = findViewById(R.id.tv_languge);
        tv_yingsi = findViewById(R.id.tv_yingsi);
        tv_yingsi1 = findViewById(R.id.tv_yingsi1);
        tv_printsetting = findViewById(R.id.tv_printsetting);

        // Every row shares this activity as its listener, and onClick tells them apart by id;
        // tv_version gets no listener, so it only displays.
        tv_print.setOnClickListener(this);
        tv_islogin.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        tv_logo.setOnClickListener(this);
        tv_fontmanager.setOnClickListener(this);
        tv_languge.setOnClickListener(this);
        tv_yingsi.setOnClickListener(this);
        tv_yingsi1.setOnClickListener(this);
        tv_printsetting.setOnClickListener(this);
        // The version text joins two names with an underscore: a config name A and an app version
        // 1.0 give "A_1.0". Any exception is swallowed, so the row keeps its layout text.
        try {
            tv_version.tv_content.setText(Config.getConfigVerName() + "_" + Util.getVersionName(mContext));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from LoginActivity shows the new state. When
        // logged in, the row shows the stored "Phone" value (empty if none is saved), hides the
        // arrow and shows logout; otherwise it does the reverse.
        if (UserManager.isLogin(mContext)) {
            tv_islogin.tv_content.setText(SPUtil.getStringValue(mContext, "Phone", ""));
            tv_islogin.iv_arr.setVisibility(View.GONE);
            tv_logout.setVisibility(View.VISIBLE);
        } else {
            tv_islogin.tv_content.setText(getString(R.string.setting_unlogin));
            tv_logout.setVisibility(View.GONE);
            tv_islogin.iv_arr.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_islogin:
                // The login row opens LoginActivity only while logged out; once logged in, tapping
                // it does nothing.
                if (!UserManager.isLogin(mContext)) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
                break;
            case R.id.tv_logout:
                // Logout and its toast happen only in the callback passed first. The other button
                // is given null, so nothing extra runs when it is chosen.
                Comm_Dialog.showCommDialog(mContext, "", "确定退出登录吗", "确定", "取消", new CommCallBack() {
                    @Override
                    public void onResult(Object entity) {
                        UserManager.logout(mContext);
                        CommToast.showToast(mContext, "已退出");
                    }
                }, null);
                break;
            case R.id.tv_logo:
                startActivity(new Intent(mContext, LogoListActivity.class));
                break;
            case R.id.tv_fontmanager:
                startActivity(new Intent(mContext, FontManagerActivity.class));
                break;
            case R.id.tv_languge:
                startActivity(new Intent(mContext, LangugeListActivity.class));
                break;
            case R.id.tv_print:
                startActivity(new Intent(mContext, BlueToothListActivity_New.class));
                break;
            case R.id.tv_printsetting:
                // Print settings depends on a static flag owned by BlueToothListFragment; if it is
                // false, only a warning is shown.
                if (BlueToothListFragment.isConnected) {
                    startActivity(new Intent(mContext, PrintSettingActivity.class));
                } else {
                    ToastUtil.showWarning(mContext, getString(R.string.bluetooth_connect_tips));
                }
                break;
            case R.id.tv_yingsi:
                Intent intent = new Intent(mContext, YingSiActivity.class);
                // The "type" extra picks the document: 0 here, 1 for tv_yingsi1.
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.tv_yingsi1:
                Intent intent1 = new Intent(mContext, YingSiActivity.class);
                intent1.putExtra("type", 1);
                startActivity(intent1);
                break;
        }
    }

    private void getData() {
    }

    /**
     * Runs on the main thread because it touches views. Unlike onResume, it writes fixed literal
     * texts instead of the phone number and leaves the arrow's visibility alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event_Logout event) {
        if (UserManager.isLogin(mContext)) {
            tv_islogin.tv_content.setText("已登录");
            tv_logout.setVisibility(View.VISIBLE);
        } else {
            tv_islogin.tv_content.setText("未登录");
            tv_logout.setVisibility(View.GONE);
        }
    }

}
