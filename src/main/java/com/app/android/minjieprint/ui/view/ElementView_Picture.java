/*
 * Draws the image file named by imgLocalPath scaled to fill the whole view, decoding it only when
 * the path differs from the one last loaded.
 */
package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.app.android.minjieprint.bean.ElementsInfo;
import com.app.android.minjieprint.util.BitmapUtil;

/**
 * 图片：the file at imgLocalPath, stretched over the element.
 */
public class ElementView_Picture extends ElementView_Base {

    /**
     * Decoded image for loadedPath; when the decode gives null, nothing is drawn.
     */
    Bitmap bitmap;
    String loadedPath;

    public ElementView_Picture(Context context, ElementsInfo elementsInfo) {
        super(context, elementsInfo);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (elementsInfo.imgLocalPath == null) {
            return;
        }
        // Comparing with loadedPath keeps each redraw from decoding the file again; a changed path
        // triggers a fresh load.
        if (!elementsInfo.imgLocalPath.equals(loadedPath)) {
            bitmap = BitmapUtil.getSmallBitmap(elementsInfo.imgLocalPath);
            loadedPath = elementsInfo.imgLocalPath;
        }
        if (bitmap != null) {
            // A null source rect takes the whole bitmap; the filter flag smooths the stretch.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
    }
}
