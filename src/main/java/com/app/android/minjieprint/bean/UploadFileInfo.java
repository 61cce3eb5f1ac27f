/*
 * Groups an image's pixel size with its file form and its bitmap form.
 */
package com.app.android.minjieprint.bean;

import android.graphics.Bitmap;

import java.io.File;

public class UploadFileInfo {
    public int width;
    public int height;
    public File file;
    public Bitmap bitmap;
}
