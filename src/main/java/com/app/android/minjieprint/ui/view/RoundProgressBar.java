/*
 * Draws a ring sized to the view's shorter side. It draws a light grey full circle, then an arc in
 * the main colour for progress out of 100, then the number with a percent sign centred inside.
 * setProgress stores the value and asks for a redraw.
 */
package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.android.minjieprint.R;

/**
 * 电量圆环：灰色底环上画 progress% 的弧，中间写百分比
 */
public class RoundProgressBar extends View {
    /**
     * Writing this field directly does not redraw; setProgress adds the invalidate call.
     */
    public int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        // Insetting by half the stroke keeps the thick line inside the square; a 200 px side gives
        // stroke 20 and an oval from 10 to 190.
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(getResources().getColor(R.color.mainColor));
        // The arc starts at 12 o'clock and sweeps clockwise; progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, progress * 360f / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(getResources().getColor(R.color.textColor));
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the text's middle sits at the centre.
        canvas.drawText(progress + "%", size / 2, size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
