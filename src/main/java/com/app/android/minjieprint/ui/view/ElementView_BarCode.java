/*
 * Draws a one-dimensional barcode with ZXing. The text is encoded one pixel row high at the view's
 * width, and each dark module is stretched into a bar from the top down to barHeight. When hastext
 * is set, one line of text height is taken off the bottom of the bars and the text is drawn
 * centred in that strip.
 */
package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.app.android.minjieprint.bean.ElementsInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * 条码：text encoded as codetype (a BarcodeFormat name), the text written below when hastext.
 */
public class ElementView_BarCode extends ElementView_Base {

    public ElementView_BarCode(Context context, ElementsInfo elementsInfo) {
        super(context, elementsInfo);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() <= 0) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColor());
        paint.setTextSize(elementsInfo.fontsize);
        paint.setTextAlign(Paint.Align.CENTER);
        int barHeight = getHeight();
        if (elementsInfo.hastext) {
            // The paint's font spacing (one line height) is reserved below the bars; e.g. at
            // height 100 with spacing 20, the bars end at 80.
            barHeight -= (int) (paint.getFontSpacing());
            // The baseline sits descent above the bottom edge so descenders stay inside the view.
            canvas.drawText(elementsInfo.text, getWidth() / 2f, getHeight() - paint.descent(), paint);
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // No quiet zone, so the matrix columns span the whole width.
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix matrix;
        try {
            // BarcodeFormat.valueOf throws for an unknown codetype name, and the catch below
            // handles that as well as encoding failures.
            matrix = new MultiFormatWriter().encode(elementsInfo.text, BarcodeFormat.valueOf(elementsInfo.codetype), getWidth(), 1, hints);
        } catch (Exception e) {
            // text the format cannot encode (e.g. letters for EAN_13): only the text is shown
            return;
        }
        // Maps matrix columns to view pixels, since the matrix width can differ from the requested
        // width; e.g. 200 columns on a 300 px view gives 1.5 px per column.
        float scale = (float) getWidth() / matrix.getWidth();
        for (int x = 0; x < matrix.getWidth(); x++) {
            if (matrix.get(x, 0)) {
                canvas.drawRect(x * scale, 0, (x + 1) * scale, barHeight, paint);
            }
        }
    }
}
