package com.app.android.minjieprint;

import android.app.Application;
import android.content.Context;

import org.litepal.LitePal;

/**
 * Keeps the application context for the static helpers and opens the local label database.
 */
public class MyApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        LitePal.initialize(this);
    }
}
