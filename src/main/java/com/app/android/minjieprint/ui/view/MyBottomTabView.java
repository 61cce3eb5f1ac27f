/*
 * Builds one equal-width text tab per entry of TAB_NAMES. A tap on a tab recolours all tabs so
 * that only that one has the main colour, then passes its index to the callback. Setting the
 * callback selects tab 0 at once, so the listener receives index 0 straight away.
 */
package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.interface_.CommCallBack;

/**
 * 底部标签栏：首页、我的。选中的标签用主色，点击时把标签序号（Integer）回调出去。
 */
public class MyBottomTabView extends LinearLayout {
    static final int[] TAB_NAMES = {R.string.tab_home, R.string.tab_mine};
    CommCallBack callBack;

    public MyBottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < TAB_NAMES.length; i++) {
            // Copied into a final local so each click listener keeps its own tab's index.
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(TAB_NAMES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            // Width 0 with weight 1 divides the bar's width equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * 设置回调后立即选中第一个标签。
     */
    public void setOnTabSelectCallBack(CommCallBack callBack) {
        this.callBack = callBack;
        selectTab(0);
    }

    /**
     * Runs on every tap, including a tap on the tab already selected, which fires the callback
     * again; nothing is reported until a callback is set.
     */
    void selectTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == index ? R.color.mainColor : R.color.textColor));
        }
        if (callBack != null) {
            callBack.onResult(index);
        }
    }
}
