/*
 * Reports ClientThread's connection, closing and send progress; implementers must switch threads
 * before touching views.
 */
package com.app.android.minjieprint.callback;

/**
 * ClientThread 的回调，在 ClientThread 自己的线程上调用。
 */
public interface ClientCallBack {
    void onConnectSuccess();

    void onConnectFail(String message);

    void onConnectClose();

    /** 发送进度，写完后为 100。 */
    void onSend(int progress);
}
