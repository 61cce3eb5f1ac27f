/*
 * Lays out one clickable TextView per tab string and draws a main-colour underline beneath them
 * after the children are drawn. The underline's place is held in position and offset, set by
 * setOnscroll, and dispatchDraw interpolates its left and right edges between that tab and the
 * next. Taps only recolour the labels and call the listener; the underline moves only when scroll
 * values are passed to setOnscroll.
 */
package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.util.Util;

import java.util.List;

/**
 * A row of tab labels with an underline under the current one. The underline follows the pager
 * through setOnscroll; a tap on a label reports its index.
 */
public class MyTabIndicator extends LinearLayout {

    public interface OnTabChangedListener {
        void onTabChanged(int currentTab);
    }

    /**
     * Notified with a tab's index after a tap; may be null.
     */
    OnTabChangedListener listener;
    Paint linePaint = new Paint();
    /**
     * Underline thickness: 2dp converted to px.
     */
    int lineHeight;
    /**
     * Index of the tab the underline starts from, with offset as the fraction 0..1 of the way to
     * the next tab; both start at 0, the first tab.
     */
    int position;
    float offset;

    public MyTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        linePaint.setColor(getResources().getColor(R.color.mainColor));
        lineHeight = Util.dip2px(context, 2);
    }

    /**
     * @param fillWidth true: the tabs share the width equally; false: each is as wide as its text
     */
    public void setData(List<String> tabs, boolean fillWidth) {
        // Clears earlier tabs so a repeated call replaces the row instead of adding to it.
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(tabs.get(i));
            tv.setGravity(Gravity.CENTER);
            // 12dp of horizontal padding, which makes each wrap-content tab wider than its text.
            int pad = Util.dip2px(getContext(), 12);
            tv.setPadding(pad, 0, pad, 0);
            final int index = i;
            tv.setOnClickListener(v -> {
                setSelectedPosition(index);
                if (listener != null) {
                    listener.onTabChanged(index);
                }
            });
            addView(tv, fillWidth ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Colours the first label as selected.
        setSelectedPosition(0);
    }

    /**
     * Only recolours the labels; each child is cast to TextView, so the row must hold only
     * TextViews like those setData adds.
     */
    public void setSelectedPosition(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == selected ? R.color.mainColor : R.color.textColor));
        }
    }

    /** Places the underline between tab position and the next one, offset 0..1. */
    public void setOnscroll(int position, float offset) {
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    public void setOnTabChangedListener(OnTabChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // No underline when position is past the last tab, e.g. before setData has added any tabs.
        if (position >= getChildCount()) {
            return;
        }
        View tab = getChildAt(position);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Moves each edge toward the next tab; e.g. a tab at 0..100, the next at 100..260 and
        // offset 0.5 give 50..180, so the line both moves and resizes.
        if (offset > 0 && position + 1 < getChildCount()) {
            View next = getChildAt(position + 1);
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        // The bottom lineHeight pixels of the row, drawn after the children so the line sits over
        // them.
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), linePaint);
    }
}
