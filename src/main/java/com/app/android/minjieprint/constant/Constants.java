/*
 * Holds the shared text shown to the user when a network request fails.
 */
package com.app.android.minjieprint.constant;

public class Constants {
    public static final String NET_ERROR = "网络连接失败，请重试";
}
