package com.app.android.minjieprint.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtil {

    /**
     * source: anything Glide loads (drawable id, path, url, File); placeholder 0 means none.
     */
    public static void displayImage(Context context, Object source, ImageView imageView, int placeholder) {
        Glide.with(context).load(source).placeholder(placeholder).into(imageView);
    }
}
