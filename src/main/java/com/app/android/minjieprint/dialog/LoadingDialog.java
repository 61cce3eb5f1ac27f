/*
 * Shows a spinner centred in a title-less dialog built in code, with a text line below it that
 * stays hidden until setData gives it a non-empty title.
 */
package com.app.android.minjieprint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.android.minjieprint.util.Util;

/**
 * 加载中：转圈加一行可选的标题
 */
public class LoadingDialog extends Dialog {
    public TextView tv_title;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 20 dp converted to pixels pads all four sides around the spinner and title.
        int pad = Util.dip2px(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        tv_title = new TextView(context);
        // Hidden at the start, so the dialog shows only the spinner until setData passes real
        // text.
        tv_title.setVisibility(View.GONE);
        root.addView(tv_title);
        setContentView(root);
    }

    /** A null or empty title shows the spinner alone. */
    public void setData(String title) {
        tv_title.setText(title);
        tv_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }
}
