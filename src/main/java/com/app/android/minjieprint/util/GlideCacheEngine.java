/*
 * Gives PictureSelector a local file path for a remote image by downloading the image through
 * Glide's cache; one shared instance serves all callers.
 */
package com.app.android.minjieprint.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.CacheResourcesEngine;

import java.io.File;

/**
 * PictureSelector 的网络图片缓存：用 Glide 的下载缓存，返回本地文件路径
 */
public class GlideCacheEngine implements CacheResourcesEngine {
    private static GlideCacheEngine instance;

    public static GlideCacheEngine createCacheEngine() {
        if (instance == null) {
            instance = new GlideCacheEngine();
        }
        return instance;
    }

    /**
     * 在子线程调用；下载失败返回空串
     */
    @Override
    public String onCachePath(Context context, String url) {
        try {
            // submit().get() blocks until the download finishes or fails, so it must stay off the
            // main thread.
            File file = Glide.with(context).downloadOnly().load(url).submit().get();
            return file.getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }
}
