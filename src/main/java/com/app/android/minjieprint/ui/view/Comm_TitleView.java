/*
 * Builds a horizontal settings row in code with three children: a title taken from the XML
 * android:text attribute, a right-aligned grey content text that fills the remaining width, and a
 * grey arrow glyph. All three are public TextViews, so callers can set the content text or change
 * the arrow after inflation.
 */
package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.android.minjieprint.R;

/**
 * 设置页的一行：左边标题（android:text），右边内容 tv_content 和箭头 iv_arr
 */
public class Comm_TitleView extends LinearLayout {
    public TextView tv_title;
    public TextView tv_content;
    public TextView iv_arr;

    public Comm_TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 15dp converted to px with the screen density, e.g. 30 px at density 2, used on all four
        // sides.
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        // Only android:text is requested, so index 0 in getText below refers to that single
        // attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        tv_title = text(context, a.getText(0), getResources().getColor(R.color.textColor));
        a.recycle();
        tv_content = text(context, "", Color.parseColor("#999999"));
        tv_content.setGravity(Gravity.RIGHT);
        iv_arr = text(context, " ›", Color.parseColor("#999999"));
        addView(tv_title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the content all the space left between title and arrow, so
        // its right gravity puts the text against the arrow.
        addView(tv_content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(iv_arr, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Makes a 15sp label in the given colour; all three children are built this way.
     */
    private TextView text(Context context, CharSequence text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(15);
        view.setTextColor(color);
        return view;
    }
}
