/*
 * Reports AcceptThread's connection state and incoming data; handlers run off the main thread.
 */
package com.app.android.minjieprint.callback;

/**
 * AcceptThread 的回调，在 AcceptThread 自己的线程上调用。
 */
public interface ServiceCallback {
    void onConnectSuccess();

    void onConnectFail(String message);

    void onConnectClose();

    /** 客户端发来的一段数据。 */
    void onResultMessage(byte[] data);
}
