/*
 * Login screen whose submit button is enabled only while the account and password fields both have
 * text. The login request goes through API_LoginManager. When the response code matches
 * Status_Success, the returned uid is saved as the token and the account is stored under "Phone"
 * to prefill the field next time, and the screen closes. Other links open registration (typeName
 * 0), password recovery (typeName 1) or the user agreement (type 1).
 */
package com.app.android.minjieprint.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.interface_.OkHttpCallBack;
import com.app.android.minjieprint.manager.API_LoginManager;
import com.app.android.minjieprint.manager.UserManager;
import com.app.android.minjieprint.responce.BaseResponce;
import com.app.android.minjieprint.responce.LoginResponce;
import com.app.android.minjieprint.tool.CommLoading;
import com.app.android.minjieprint.tool.CommToast;
import com.app.android.minjieprint.tool.SPUtil;
import com.app.android.minjieprint.ui.view.Comm_EditView;
import com.app.android.minjieprint.ui.view.Comm_SubmitBtnView;
import com.app.android.minjieprint.ui.view.MultiStateView;
import com.app.android.minjieprint.util.Util;

public class LoginActivity extends BaseActivity {
    //共用控件
    MultiStateView multiplestatusView;   //加载状态
    Comm_EditView et_account;
    Comm_EditView et_pwd;
    Comm_SubmitBtnView tv_login;
    TextView tv_regist;
    TextView tv_fogetpwd;
    TextView tv_xieyi;

    /**
     * Static, so it is shared across all instances; onDestroy clears it.
     */
    public static boolean isOpen = false; //界面是否已打开

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isOpen = false;
    }

    private void initView() {
        setTitle(Util.getString(R.string.login_title));
        setLeftImgClickListener();

        //初始化加载布局
        multiplestatusView = findViewById(R.id.multiplestatusView);
        //重试
        multiplestatusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
            }
        });

        tv_regist = findViewById(R.id.tv_regist);
        tv_login = findViewById(R.id.tv_login);
        tv_fogetpwd = findViewById(R.id.tv_fogetpwd);
        et_account = findViewById(R.id.et_account);
        et_pwd = findViewById(R.id.et_pwd);
        tv_xieyi = findViewById(R.id.tv_xieyi);

        tv_regist.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_fogetpwd.setOnClickListener(this);
        tv_xieyi.setOnClickListener(this);

        // Each change in either field re-runs checkInput, keeping the button state in sync.
        et_account.setInputCallBack(inputCallback);
        et_pwd.setInputCallBack(inputCallback);

        // Runs before the account prefill, so the button starts disabled.
        checkInput();

        // Prefills the account saved after the last successful login; an empty value leaves the
        // field as it is.
        String account = SPUtil.getStringValue(mContext,"Phone","");
        if(!TextUtils.isEmpty(account)){
            et_account.setText(account);
        }
    }

    CommCallBack inputCallback = new CommCallBack() {
        @Override
        public void onResult(Object object) {
            checkInput();
        }
    };

    private void checkInput() {
        // Disables first and enables only when both checks pass. With an account but an empty
        // password the button stays disabled.
        tv_login.setEnabled(false);
        if(TextUtils.isEmpty(et_account.getText()))return;
        if(TextUtils.isEmpty(et_pwd.getText()))return;
        tv_login.setEnabled(true);
    }

    private void login() {
        String account = et_account.getText().toString();
        // password holds the field text exactly as typed.
        String password = et_pwd.getText().toString();

        // Checked again here because login() reads the fields directly and does not depend on the
        // button state.
        if(TextUtils.isEmpty(account)){
            CommToast.showToast(mContext,"请输入账号");
            et_account.requestFocus();
            return;
        }

        if(TextUtils.isEmpty(password)){
            CommToast.showToast(mContext,"请输入密码");
            et_pwd.requestFocus();
            return;
        }

        // Dismissed in both callbacks, so it closes on success, server rejection and network
        // failure alike.
        CommLoading.showLoading(mContext);
        API_LoginManager.login(mContext, account, password, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce bean) {
                CommLoading.dismissLoading();
                LoginResponce modul = (LoginResponce) bean;
                // Only this code counts as success. Any other code shows the server's msg and
                // leaves the screen open for another attempt.
                if (BaseResponce.Status_Success.equals(modul.data.code)) {
                    //获取成功
                    //保存token
                    UserManager.saveToken(mContext, modul.data.uid);
                    SPUtil.putValue(mContext,"Phone",account);
                    CommToast.showToast(mContext,"登录成功");
                    finish();
                }else {
                    CommToast.showToast(mContext,modul.data.msg);
                }
            }

            @Override
            public void onFailure(BaseResponce bean) {
                // Transport failures give a fixed message instead of a server one.
                CommLoading.dismissLoading();
                CommToast.showToast(mContext,"网络连接失败，请重试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent mIntent;
        switch (v.getId()) {
            case R.id.tv_regist:////注册按钮
                mIntent = new Intent(mContext, Regist_SubmitActivity.class);
                // Registration and password recovery share one activity; typeName 0 selects
                // registration and 1 selects recovery.
                mIntent.putExtra("typeName", 0);
                startActivity(mIntent);
                break;
            case R.id.tv_fogetpwd://忘记密码
                mIntent = new Intent(mContext, Regist_SubmitActivity.class);
                mIntent.putExtra("typeName", 1);
                startActivity(mIntent);
                break;
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_xieyi://用户协议
                mIntent = new Intent(mContext, YingSiActivity.class);
                mIntent.putExtra("type", 1);
                startActivity(mIntent);
                break;
        }
    }
}
