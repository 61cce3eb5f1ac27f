/*
 * Serves two account flows on one screen, chosen by the "typeName" extra: 0 registers a new
 * account and 1 resets the password. initView shows the rows each mode needs, and every watched
 * input re-runs checkInput, which enables the submit button only when each visible required field
 * is non-empty. The send-code button first checks the account with checkmobile, then requests a
 * code, and on success starts a 60-step countdown that keeps the button disabled. The submit
 * button calls regiets or modifyLoginPwd, depending on type.
 */
package com.app.android.minjieprint.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.constant.Constants;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.interface_.OkHttpCallBack;
import com.app.android.minjieprint.manager.API_LoginManager;
import com.app.android.minjieprint.manager.UserManager;
import com.app.android.minjieprint.responce.BaseResponce;
import com.app.android.minjieprint.responce.CommResponce;
import com.app.android.minjieprint.responce.LoginResponce;
import com.app.android.minjieprint.tool.CommLoading;
import com.app.android.minjieprint.tool.CommToast;
import com.app.android.minjieprint.tool.SPUtil;
import com.app.android.minjieprint.ui.view.Comm_EditView;
import com.app.android.minjieprint.ui.view.Comm_SubmitBtnView;
import com.app.android.minjieprint.ui.view.MultiStateView;
import com.app.android.minjieprint.util.Util;

public class Regist_SubmitActivity extends BaseActivity {

    Comm_EditView et_account,et_nickname,et_code,et_pwd1,et_pwd2,et_invitecode,et_old_pwd;
    TextView tv_sendcode,tv_action_name,tv_action_tips;
    Comm_SubmitBtnView tv_regist;
    LinearLayout ll_yanqingma,ll_old_pwd,ll_pwd1,ll_pwd2,ll_nickname;
    MultiStateView multiplestatusView;
    /**
     *   界面种类
     *
     */
    int type = 0; //0-注册   1-修改密码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value other than 0 or 1 sets no title, shows no password rows, and makes the submit
        // click do nothing.
        type = getIntent().getIntExtra("typeName", 0);
        setContentView(R.layout.activity_regist_submit);
        initView();
    }

    private void initView() {
        setLeftImgClickListener();
        multiplestatusView = findViewById(R.id.multiplestatusView);
        multiplestatusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only switches the view to its loading state; no request is made here.
                multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
            }
        });
        et_account = findViewById(R.id.et_account);
        tv_sendcode = findViewById(R.id.tv_sendcode);
        tv_regist = findViewById(R.id.tv_regist);
        et_code = findViewById(R.id.et_code);
        et_pwd1 = findViewById(R.id.et_pwd1);
        et_pwd2 = findViewById(R.id.et_pwd2);
        et_invitecode = findViewById(R.id.et_invitecode);
        ll_yanqingma = findViewById(R.id.ll_yanqingma);
        ll_old_pwd = findViewById(R.id.ll_old_pwd);
        ll_pwd1 = findViewById(R.id.ll_pwd1);
        ll_pwd2 = findViewById(R.id.ll_pwd2);
        tv_action_name = findViewById(R.id.tv_action_name);
        tv_action_tips = findViewById(R.id.tv_action_tips);
        et_old_pwd = findViewById(R.id.et_old_pwd);
        ll_nickname = findViewById(R.id.ll_nickname);
        et_nickname = findViewById(R.id.et_nickname);
        tv_sendcode.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        // Every optional row starts hidden and is re-shown per mode. The old-password and
        // ll_yanqingma rows stay hidden in both modes, and mode 1 also hides the nickname row.
        ll_old_pwd.setVisibility(View.GONE);
        ll_pwd1.setVisibility(View.GONE);
        ll_pwd2.setVisibility(View.GONE);
        ll_yanqingma.setVisibility(View.GONE);
        ll_nickname.setVisibility(View.GONE);
        if(type==0){
            setTitle(Util.getString(R.string.regist_title));
            tv_action_name.setText("设置密码");
            tv_action_tips.setText("8-20位字符（字母+数字组合），不可以是纯数字");
            ll_pwd1.setVisibility(View.VISIBLE);
            ll_pwd2.setVisibility(View.VISIBLE);
            ll_nickname.setVisibility(View.VISIBLE);
        }else if(type==1){
            setTitle(Util.getString(R.string.regist_title_changepwd));
            tv_action_name.setText("设置密码");
            tv_action_tips.setText("8-20位字符（字母+数字组合），不可以是纯数字");
            ll_pwd1.setVisibility(View.VISIBLE);
            ll_pwd2.setVisibility(View.VISIBLE);
        }

        // Each of these callbacks re-runs checkInput on input, which keeps the button state
        // current. et_old_pwd gets no callback, so edits to it do not re-run the check.
        et_account.setInputCallBack(inputCallback);
        et_nickname.setInputCallBack(inputCallback);
        et_pwd1.setInputCallBack(inputCallback);
        et_pwd2.setInputCallBack(inputCallback);
        et_invitecode.setInputCallBack(inputCallback);
        et_code.setInputCallBack(inputCallback);
        // Sets the initial button state before the user has typed anything.
        checkInput();
    }
   CommCallBack inputCallback = new CommCallBack() {
        @Override
        public void onResult(Object result) {
            checkInput();
        }
    };

    private void checkInput() {
        // The button is disabled first, and each check returns early on the first visible empty
        // field, so it is enabled only if every check passes. In mode 1, for example, ll_nickname
        // is hidden, so an empty nickname does not block submission.
        tv_regist.setEnabled(false);
        // visible is declared further down, but instance fields are initialized at construction, so
        // it already holds View.VISIBLE by the time onCreate calls this.
        if(et_account.getVisibility() ==visible && TextUtils.isEmpty(et_account.getText().toString()) ){
            return;
        }
        if(ll_nickname.getVisibility() ==visible && TextUtils.isEmpty(et_nickname.getText().toString()) ){
            return;
        }
        if(et_code.getVisibility() ==visible&&TextUtils.isEmpty(et_code.getText().toString())){
            return;
        }
        // From here on, a field counts as required when the LinearLayout containing it is visible,
        // not when the field itself is.
        if(((LinearLayout)et_old_pwd.getParent()).getVisibility() ==visible &&TextUtils.isEmpty(et_old_pwd.getText().toString())){
            return;
        }
        if(((LinearLayout)et_pwd1.getParent()).getVisibility() ==visible &&TextUtils.isEmpty(et_pwd1.getText().toString())){
            return;
        }
        if(((LinearLayout)et_pwd2.getParent()).getVisibility() ==visible &&TextUtils.isEmpty(et_pwd2.getText().toString())){
            return;
        }
        if(((LinearLayout)et_invitecode.getParent()).getVisibility() ==visible &&TextUtils.isEmpty(et_invitecode.getText().toString())){
            return;
        }
        tv_regist.setEnabled(true);
    }


    int visible = View.VISIBLE;
    /**
     * Countdown counter for the send-code button; it is reset to 60 once the countdown ends.
     */
    int num = 60;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The first run shows 59s, and each later run reposts itself after 1000 ms. The run
            // that brings num to 0 re-enables the button and resets num to 60, so the button stays
            // disabled for about 59 seconds.
            num--;
            if(num==0){
                tv_sendcode.setEnabled(true);
                tv_sendcode.setTextColor(Color.parseColor("#f2493a"));
                tv_sendcode.setText("发送验证码");
                num=60;
            }else {
                tv_sendcode.setText(num+"s");
                tv_sendcode.setEnabled(false);
                tv_sendcode.setTextColor(Color.parseColor("#999999"));
                handler.postDelayed(runnable,1000);
            }
        }
    };

    /**
     * 检查是否注册
     */
    private void checkPhone(){
        String account = et_account.getText();
        // An empty account stops the flow with a toast before the loading overlay appears.
        if(TextUtils.isEmpty(account)){
            CommToast.showToast(mContext,"请输入手机号");
            return;
        }
        CommLoading.showLoading(mContext);
        API_LoginManager.checkmobile(mContext, account, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce baseResponce) {
                CommResponce responce = (CommResponce)baseResponce;
                // On a success code the loading overlay is left open and sendCode dismisses it.
                // Any other code dismisses it here and shows the server message.
                if(BaseResponce.Status_Success.equals(responce.data.code)){
                    sendCode(account);
                }else {
                    CommLoading.dismissLoading();
                    CommToast.showToast(mContext,responce.data.msg);
                }
            }

            @Override
            public void onFailure(BaseResponce baseResponce){
                CommLoading.dismissLoading();
                CommToast.showToast(mContext, Constants.NET_ERROR);
            }
        });
    }
    /**
     * The only check before the request is that the two password entries are equal; on a mismatch
     * a toast is shown and no request is sent.
     */
    private void regiets(){
       final String phoneOrEmail = et_account.getText();
        String nickname = et_nickname.getText();
        final String code = et_code.getText().toString();
        final String password = et_pwd1.getText().toString();
        final String password2 = et_pwd2.getText().toString();
        if(!password2.equals(password)){
            CommToast.showToast(mContext,"两次输入的密码不一致");
            return;
        }
        CommLoading.showLoading(mContext);
        API_LoginManager.smsregister(mContext,phoneOrEmail,nickname,password, code, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce baseResponce) {
                CommLoading.dismissLoading();
                LoginResponce responce = (LoginResponce)baseResponce;
                if(BaseResponce.Status_Success.equals(responce.data.code)){
                    // On success the response uid is saved as the token, the account text is
                    // stored under "Phone", and the screen closes.
                    UserManager.saveToken(mContext,responce.data.uid);
                    SPUtil.putValue(mContext,"Phone", phoneOrEmail);
                    CommToast.showToast(mContext,"注册成功");
                    finish();
                }else {
                    CommToast.showToast(mContext,responce.data.msg);
                }
            }

            @Override
            public void onFailure(BaseResponce baseResponce){
                CommLoading.dismissLoading();
                CommToast.showToast(mContext, Constants.NET_ERROR);
            }
        });
    }
    private void modifyLoginPwd(){
        final String account = et_account.getText();
        final String code = et_code.getText().toString();
        final String password = et_pwd1.getText().toString();
        // The same equality check as regiets. Only the account, the new password and the code are
        // sent.
        if(!password.equals(et_pwd2.getText().toString())){
            CommToast.showToast(mContext,"两次输入的密码不一致");
            return;
        }
        CommLoading.showLoading(mContext);
        API_LoginManager.reset(mContext,account,password, code, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce baseResponce) {
                CommLoading.dismissLoading();
                CommResponce responce = (CommResponce)baseResponce;
                if(BaseResponce.Status_Success.equals(responce.data.code)){
                    CommToast.showToast(mContext,"修改成功");
                    finish();
                }else {
                    CommToast.showToast(mContext,responce.data.msg);
                }
            }

            @Override
            public void onFailure(BaseResponce baseResponce){
                CommLoading.dismissLoading();
                CommToast.showToast(mContext, Constants.NET_ERROR);
            }
        });
    }

    private void sendCode(String account){
        API_LoginManager.sendCode(mContext, account, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce baseResponce) {
                CommLoading.dismissLoading();
                CommResponce responce = (CommResponce)baseResponce;
                if(BaseResponce.Status_Success.equals(responce.data.code)){
                    // The countdown starts only on a success code, but the server message is shown
                    // as a toast either way.
                    handler.post(runnable);
                }
                CommToast.showToast(mContext,responce.data.msg);
            }

            @Override
            public void onFailure(BaseResponce baseResponce){
                CommLoading.dismissLoading();
                CommToast.showToast(mContext, Constants.NET_ERROR);
            }
        });
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_regist:
                // type decides whether submit registers a new account or resets the password.
                if(type==0){
                    regiets();
                }else if(type==1){
                    modifyLoginPwd();
                }
                break;
            case R.id.tv_sendcode:
                checkPhone();
                break;
            default:
        }
    }

}
