/*
 * Encodes a bitmap to PNG bytes in memory; PNG is lossless, so the quality of 100 has no effect.
 */
package com.app.android.minjieprint.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageDispose {

    /**
     * 位图转 PNG 字节。
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
