/*
 * Builds a title-less input dialog in code: a title, a single-line text field and two equal-width
 * buttons, Cancel and OK. OK trims the text and, when nothing is left, shows a warning and stays
 * open; otherwise it closes and passes the trimmed String to the callback set through
 * setIntputCallBack.
 */
package com.app.android.minjieprint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.util.ToastUtil;
import com.app.android.minjieprint.util.Util;

/**
 * 输入文件名：预填默认名，确定时拒绝空名，回调输入的 String
 */
public class CommInput_Dialog extends Dialog {
    public EditText et_text;
    public Button btn_ok, btn_cancel;
    CommCallBack callBack;

    public CommInput_Dialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels for the current screen density; the bottom padding is half of
        // it, 8 dp.
        int pad = Util.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        TextView tv_title = new TextView(context);
        tv_title.setText(R.string.home_input_title);
        tv_title.setTextSize(17);
        root.addView(tv_title);

        et_text = new EditText(context);
        et_text.setSingleLine(true);
        // The field gets a fixed width of 260 dp, and its height follows its content.
        root.addView(et_text, new LinearLayout.LayoutParams(Util.dip2px(context, 260), LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        btn_cancel = new Button(context);
        btn_cancel.setText(R.string.comm_cancel);
        btn_cancel.setOnClickListener(v -> dismiss());
        btn_ok = new Button(context);
        btn_ok.setText(R.string.comm_ok);
        btn_ok.setOnClickListener(v -> {
            // Trimming makes input of only spaces count as empty, and the callback never receives
            // leading or trailing blanks.
            String text = et_text.getText().toString().trim();
            if (text.isEmpty()) {
                ToastUtil.showWarning(getContext(), getContext().getString(R.string.home_input_empty));
                return;
            }
            // Dismissal comes before the callback, so the dialog is already gone even if the
            // callback throws.
            dismiss();
            if (callBack != null) {
                callBack.onResult(text);
            }
        });
        // Zero width with weight 1 for both buttons splits the row evenly between them.
        buttons.addView(btn_cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(btn_ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public void setDefault(String text) {
        et_text.setText(text);
        // text must not be null, because its length is used to place the cursor after the default
        // name.
        et_text.setSelection(text.length());
    }

    public void setIntputCallBack(CommCallBack callBack) {
        this.callBack = callBack;
    }
}
