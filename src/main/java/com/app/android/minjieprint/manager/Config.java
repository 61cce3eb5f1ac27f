/*
 * Static build settings: curVersion picks which of the three flavour constants is active, and
 * getConfigVerName turns it into a label, with any value other than alpha or beta reading as
 * preview.
 */
package com.app.android.minjieprint.manager;

import com.app.android.minjieprint.MyApplication;
import com.app.android.minjieprint.tool.SPUtil;

/**
 * Build flavour and server address.
 */
public class Config {
    public static final int IS_ALPHA = 1;
    public static final int IS_BATE = 2;
    public static final int IS_PREVIEW = 3;
    public static int curVersion = IS_PREVIEW;

    /**
     * 版本名称，设置页显示为 "名称_版本号"
     */
    public static String getConfigVerName() {
        switch (curVersion) {
            case IS_ALPHA:
                return "alpha";
            case IS_BATE:
                return "beta";
            default:
                return "preview";
        }
    }

    /**
     * 服务器地址，保存在 SPUtil 的 "ServerUrl"，默认本机
     */
    public static String getServerUrl() {
        // Read from SPUtil on every call, so a newly saved address is what the next caller gets,
        // without a restart.
        return SPUtil.getStringValue(MyApplication.context, "ServerUrl", "http://127.0.0.1:8090");
    }
}
