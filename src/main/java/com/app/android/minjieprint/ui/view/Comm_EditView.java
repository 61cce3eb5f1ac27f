/*
 * Wraps an EditText created in code inside a FrameLayout. It gives the field a fixed text size,
 * single-line mode and the app text color, and forwards the hint and inputType declared on this
 * view in XML. A TextWatcher reports the full text after every change to the callback set through
 * setInputCallBack.
 */
package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.interface_.CommCallBack;

/**
 * 输入框：XML 的 android:hint 和 android:inputType 交给内部的 EditText，文字变化时回调
 */
public class Comm_EditView extends FrameLayout {
    public EditText editText;
    CommCallBack inputCallBack;

    public Comm_EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setTextSize(15);
        editText.setSingleLine(true);
        editText.setTextColor(getResources().getColor(R.color.textColor));
        // Indexes 0 and 1 below follow the order of this attribute array.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.inputType});
        editText.setHint(a.getText(0));
        // Without an inputType attribute the field falls back to plain text.
        editText.setInputType(a.getInt(1, InputType.TYPE_CLASS_TEXT));
        a.recycle();
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputCallBack != null) {
                    // setText also triggers this watcher, so a programmatic change reaches the
                    // callback too. Changes made before a callback is set go unreported.
                    inputCallBack.onResult(s.toString());
                }
            }
        });
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setInputCallBack(CommCallBack callBack) {
        this.inputCallBack = callBack;
    }
}
