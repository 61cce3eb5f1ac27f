/*
 * Receives the outcome of an account request; a null argument means no usable answer arrived.
 */
package com.app.android.minjieprint.interface_;

import com.app.android.minjieprint.responce.BaseResponce;

/**
 * 网络请求回调，两个方法都在主线程调用
 */
public interface OkHttpCallBack {
    void onSuccess(BaseResponce responce);

    /** 网络不通或 HTTP 出错，参数为 null */
    void onFailure(BaseResponce responce);
}
