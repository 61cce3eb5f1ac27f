package com.app.android.minjieprint.interface_;

/**
 * Common result callback: the type of result depends on the producer.
 */
public interface CommCallBack {
    void onResult(Object result);
}
