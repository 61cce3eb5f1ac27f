/*
 * Keeps login state as a token string in SPUtil. isLogin is true exactly when a non-empty token is
 * stored, and logout blanks the token, then posts Event_Logout on the default EventBus so
 * registered screens can react.
 */
package com.app.android.minjieprint.manager;

import android.content.Context;
import android.text.TextUtils;

import com.app.android.minjieprint.event.Event_Logout;
import com.app.android.minjieprint.tool.SPUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录状态：token 保存在 SPUtil 的 "Token"，账号由界面保存在 "Phone"
 */
public class UserManager {

    public static void saveToken(Context context, String uid) {
        SPUtil.putValue(context, "Token", uid);
    }

    public static String getToken(Context context) {
        return SPUtil.getStringValue(context, "Token", "");
    }

    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getToken(context));
    }

    public static void logout(Context context) {
        SPUtil.putValue(context, "Token", "");
        EventBus.getDefault().post(new Event_Logout());
    }
}
