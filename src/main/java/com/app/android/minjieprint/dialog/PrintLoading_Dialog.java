/*
 * Builds a print progress dialog in code with a fixed title, a count line and a horizontal bar.
 * setData writes the count as current/total, and setProgress moves the bar on a 0 to 100 scale.
 * Both methods touch views, so callers run them on the main thread.
 */
package com.app.android.minjieprint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.util.Util;

/**
 * 打印进度：标题、"当前/总数" 和当前数据包的发送进度
 */
public class PrintLoading_Dialog extends Dialog {
    public TextView tv_count;
    public ProgressBar progressbar;

    public PrintLoading_Dialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the dialog doesn't close it, so the progress stays on screen while
        // printing runs.
        setCanceledOnTouchOutside(false);
        int pad = Util.dip2px(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView tv_title = new TextView(context);
        tv_title.setText(R.string.printer_printing);
        tv_title.setTextSize(17);
        root.addView(tv_title);

        tv_count = new TextView(context);
        root.addView(tv_count);

        // The horizontal style attribute turns the default spinner into a bar that can show a
        // value.
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setMax(100);
        root.addView(progressbar, new LinearLayout.LayoutParams(Util.dip2px(context, 240), LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void setProgress(int percentage) {
        progressbar.setProgress(percentage);
    }

    public void setData(int total, int current) {
        // For example, total 5 and current 2 shows 2/5; the two numbers are printed as given, with
        // no range check.
        tv_count.setText(current + "/" + total);
    }
}
