/*
 * Profile tab with a login row and a settings row. onResume refreshes the login row each time the
 * fragment returns, so coming back from the login screen shows the account stored under "Phone".
 * onClick opens login only when no token is stored and always opens settings from the second row.
 */
package com.app.android.minjieprint.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.manager.UserManager;
import com.app.android.minjieprint.tool.SPUtil;
import com.app.android.minjieprint.ui.activity.LoginActivity;
import com.app.android.minjieprint.ui.activity.SettingActivity;

/**
 * 我的标签：登录状态（未登录时点击去登录）、设置两行。
 */
public class Home_Fragment_Mine extends BaseFragment {
    TextView tv_islogin;

    public static Home_Fragment_Mine newInstance() {
        return new Home_Fragment_Mine();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_mine, container, false);
        tv_islogin = rootView.findViewById(R.id.tv_islogin);
        tv_islogin.setOnClickListener(this);
        rootView.findViewById(R.id.tv_setting).setOnClickListener(this);
        return rootView;
    }

    /**
     * MainActivity also calls this by hand right after adding the fragment, before its view exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        // An early call leaves tv_islogin null, so this guard skips the refresh until onCreateView
        // has run.
        if (tv_islogin != null) {
            if (UserManager.isLogin(getActivity())) {
                // The shown account comes from the "Phone" entry and is an empty string if it was
                // never saved.
                tv_islogin.setText(SPUtil.getStringValue(getActivity(), "Phone", ""));
            } else {
                tv_islogin.setText(R.string.setting_unlogin);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_islogin:
                // When the user is already logged in, tapping the row does nothing.
                if (!UserManager.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.tv_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }
}
