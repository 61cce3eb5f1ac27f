/*
 * Draws the text as a QR code with ZXing in the top-left square whose side is the smaller of the
 * view's width and height. The code is encoded at its minimum size, one matrix cell per module.
 * Each dark cell is then drawn as a filled square, scaled so that the grid fills that side.
 */
package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.app.android.minjieprint.bean.ElementsInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码：text as a square QR code, correction 0..3 = L, M, Q, H.
 */
public class ElementView_QRCode extends ElementView_Base {

    /**
     * Indexed by elementsInfo.correction, so the valid values are 0 to 3.
     */
    static final ErrorCorrectionLevel[] LEVELS = {ErrorCorrectionLevel.L, ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H};

    public ElementView_QRCode(Context context, ElementsInfo elementsInfo) {
        super(context, elementsInfo);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The square's side; e.g. a 300 by 200 view gives 200, and the code is drawn in the left
        // 200 px.
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.MARGIN, 0);
        // UTF-8 lets non-ASCII text, such as Chinese, be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, LEVELS[elementsInfo.correction]);
        BitMatrix matrix;
        try {
            // size 1 gives the bare module grid, scaled below
            matrix = new QRCodeWriter().encode(elementsInfo.text, BarcodeFormat.QR_CODE, 1, 1, hints);
        } catch (WriterException e) {
            // Text that cannot be encoded leaves the view blank.
            return;
        }
        Paint paint = new Paint();
        paint.setColor(getColor());
        // Cell side in px, which can be fractional; e.g. a 25-module code on a 200 px side gives 8
        // px cells.
        float cell = (float) size / matrix.getWidth();
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    canvas.drawRect(x * cell, y * cell, (x + 1) * cell, (y + 1) * cell, paint);
                }
            }
        }
    }
}
