/*
 * Draws one horizontal stroke across the full width at the vertical middle, with stroke width
 * borderwidth, dashed when lineStyle is 1.
 */
package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.app.android.minjieprint.bean.ElementsInfo;

/**
 * 线条：a horizontal line of borderwidth through the middle; lineStyle 1 is dashed with padding as the gap.
 */
public class ElementView_Line extends ElementView_Base {

    public ElementView_Line(Context context, ElementsInfo elementsInfo) {
        super(context, elementsInfo);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(elementsInfo.borderwidth);
        if (elementsInfo.lineStyle == 1) {
            // The dash is three stroke widths but at least 10 px, e.g. borderwidth 2 gives 10 and
            // borderwidth 5 gives 15; the gap is padding, but at least 1.
            float dash = Math.max(10, elementsInfo.borderwidth * 3);
            paint.setPathEffect(new DashPathEffect(new float[]{dash, Math.max(1, elementsInfo.padding)}, 0));
        }
        // The stroke is centred on this line, so half its width lies on each side of the middle.
        float y = getHeight() / 2f;
        canvas.drawLine(0, y, getWidth(), y, paint);
    }
}
