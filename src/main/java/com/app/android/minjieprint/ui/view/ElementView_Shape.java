/*
 * Draws a rectangle, a rounded rectangle or an oval filling the view in the element's colour,
 * solid when fill is set and otherwise outlined with a stroke of borderwidth.
 */
package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.app.android.minjieprint.bean.ElementsInfo;

/**
 * 形状：rectStyle 0 rectangle, 1 rounded rectangle (radius), 2 oval; filled or a border of borderwidth.
 */
public class ElementView_Shape extends ElementView_Base {

    public ElementView_Shape(Context context, ElementsInfo elementsInfo) {
        super(context, elementsInfo);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColor());
        paint.setStyle(elementsInfo.fill ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(elementsInfo.borderwidth);
        // A stroke is centred on its path, so an outline is inset by half its width to keep it
        // inside the view; e.g. borderwidth 4 on a 100 px view draws from 2 to 98.
        float inset = elementsInfo.fill ? 0 : elementsInfo.borderwidth / 2f;
        RectF rect = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        if (elementsInfo.rectStyle == 1) {
            canvas.drawRoundRect(rect, elementsInfo.radius, elementsInfo.radius, paint);
        } else if (elementsInfo.rectStyle == 2) {
            canvas.drawOval(rect, paint);
        } else {
            // Any rectStyle other than 1 or 2 falls back to a plain rectangle.
            canvas.drawRect(rect, paint);
        }
    }
}
