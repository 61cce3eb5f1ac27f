package com.app.android.minjieprint.responce;

/**
 * 服务器返回的基类，data.code 等于 Status_Success 表示成功
 */
public class BaseResponce {
    public static final String Status_Success = "200";
}
