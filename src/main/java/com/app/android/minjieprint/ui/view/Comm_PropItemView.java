/*
 * One row of the property panel, configured entirely from XML. The constructor reads title, kind,
 * options, step and minimum, shows only the controls that kind uses and attaches its listeners.
 * Values go in through setContext, setSelectValue and setSwitchChecked and come out through the
 * single callback. For number rows the displayed text is itself the stored value: getNumber reads
 * it back before each -/+ step and reportNumber writes it.
 */
package com.app.android.minjieprint.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.bean.CommObjectInfo;
import com.app.android.minjieprint.dialog.CommSelectDialog;
import com.app.android.minjieprint.interface_.CommCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 属性面板的一行。种类由 XML 属性 pi_kind 决定：
 * text 只显示值，点击交给外部 OnClickListener；number 用 -/+（步长 pi_step）或输入框改值，回调 Integer；
 * choice 从 pi_options 数组中选一项，回调 Integer 序号；toggle 开关，回调 Boolean。
 */
public class Comm_PropItemView extends LinearLayout {
    /**
     * These are compared with the integer read from pi_kind; an absent pi_kind gives a text row.
     */
    static final int KIND_TEXT = 0, KIND_NUMBER = 1, KIND_CHOICE = 2, KIND_SWITCH = 3;

    public TextView tv_content;
    Switch sw_check;
    CommCallBack callBack;
    int kind;
    String[] options;
    int step;
    int minValue;
    /**
     * The current choice index, passed to the selection dialog as the preselected item.
     */
    int selectValue;
    // setSwitchChecked 显示数据时不回调
    boolean binding;

    public Comm_PropItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_propitem, this);
        tv_content = findViewById(R.id.tv_content);
        sw_check = findViewById(R.id.sw_check);
        TextView tv_name = findViewById(R.id.tv_name);
        TextView tv_minus = findViewById(R.id.tv_minus);
        TextView tv_plus = findViewById(R.id.tv_plus);
        TextView tv_arrow = findViewById(R.id.tv_arrow);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Comm_PropItemView);
        tv_name.setText(a.getString(R.styleable.Comm_PropItemView_pi_title));
        kind = a.getInt(R.styleable.Comm_PropItemView_pi_kind, KIND_TEXT);
        // A resource id of 0 means no options array, which leaves options null.
        int optionsId = a.getResourceId(R.styleable.Comm_PropItemView_pi_options, 0);
        step = a.getInt(R.styleable.Comm_PropItemView_pi_step, 1);
        minValue = a.getInt(R.styleable.Comm_PropItemView_pi_min, 0);
        a.recycle();
        if (optionsId != 0) {
            options = getResources().getStringArray(optionsId);
        }

        tv_minus.setVisibility(kind == KIND_NUMBER ? VISIBLE : GONE);
        tv_plus.setVisibility(kind == KIND_NUMBER ? VISIBLE : GONE);
        tv_arrow.setVisibility(kind == KIND_TEXT || kind == KIND_CHOICE ? VISIBLE : GONE);
        sw_check.setVisibility(kind == KIND_SWITCH ? VISIBLE : GONE);
        switch (kind) {
            case KIND_NUMBER:
                tv_minus.setOnClickListener(v -> reportNumber(getNumber() - step));
                tv_plus.setOnClickListener(v -> reportNumber(getNumber() + step));
                tv_content.setOnClickListener(v -> inputNumber());
                break;
            case KIND_CHOICE:
                setOnClickListener(v -> selectOption());
                break;
            case KIND_SWITCH:
                // A row tap toggles the switch and goes through the switch's own listener, so row
                // taps and direct switch taps report the same way.
                setOnClickListener(v -> sw_check.toggle());
                sw_check.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // setChecked runs this listener synchronously, so the binding flag is already
                    // true when a value is only being displayed.
                    if (!binding && callBack != null) {
                        callBack.onResult(isChecked);
                    }
                });
                break;
        }
    }

    public void setCallBack(CommCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 显示的值
     */
    public void setContext(String text) {
        tv_content.setText(text);
    }

    /**
     * choice：选中第 index 项并显示其文字
     */
    public void setSelectValue(int index) {
        selectValue = index;
        // An out-of-range index is still stored but leaves the text as it was; with options A, B,
        // C, index 5 changes nothing visible.
        if (options != null && index >= 0 && index < options.length) {
            tv_content.setText(options[index]);
        }
    }

    public void setSwitchChecked(boolean checked) {
        binding = true;
        sw_check.setChecked(checked);
        binding = false;
    }

    public void setNumber_minValue(int minValue) {
        // Affects later clamps and the fallback in getNumber; the number already shown is not
        // re-checked.
        this.minValue = minValue;
    }

    private int getNumber() {
        // Blank or non-numeric text counts as the minimum: with min 0 and an empty row, + with
        // step 1 reports 1.
        try {
            return Integer.parseInt(tv_content.getText().toString().trim());
        } catch (NumberFormatException e) {
            return minValue;
        }
    }

    private void reportNumber(int value) {
        // Only a lower bound is enforced. Example: min 10, shown 12, step 5; - gives 7, which is
        // clamped to 10, and 10 is both displayed and reported.
        if (value < minValue) {
            value = minValue;
        }
        tv_content.setText(String.valueOf(value));
        if (callBack != null) {
            callBack.onResult(value);
        }
    }

    private void inputNumber() {
        final EditText editText = new EditText(getContext());
        // Signed input lets a negative value be typed, and reportNumber still raises it to the
        // minimum.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setText(tv_content.getText());
        new AlertDialog.Builder(getContext())
                .setView(editText)
                .setPositiveButton(R.string.comm_ok, (dialog, which) -> {
                    try {
                        // Empty or unparsable input is dropped, and the row keeps its old value.
                        reportNumber(Integer.parseInt(editText.getText().toString().trim()));
                    } catch (NumberFormatException ignored) {
                    }
                })
                .setNegativeButton(R.string.comm_cancel, null)
                .show();
    }

    private void selectOption() {
        List<CommObjectInfo> list = new ArrayList<>();
        // Choice rows need pi_options, since options is used here without a null check. Each
        // item's id is its index as a string, which the callback parses back.
        for (int i = 0; i < options.length; i++) {
            list.add(new CommObjectInfo("" + i, options[i]));
        }
        CommSelectDialog dialog = new CommSelectDialog(getContext());
        dialog.setData(list, selectValue, result -> {
            int index = Integer.parseInt(((CommObjectInfo) result).id);
            // Shows the chosen text, then reports the index as an Integer.
            setSelectValue(index);
            if (callBack != null) {
                callBack.onResult(index);
            }
        });
        dialog.show();
    }
}
