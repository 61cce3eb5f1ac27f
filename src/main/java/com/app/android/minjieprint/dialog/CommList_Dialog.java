/*
 * Shows a full-width bottom sheet built from dialog_commlist: an optional message, one row per
 * string and an optional cancel row. Callers must call setData, and setCallBack if they want the
 * result, before show(), because onCreate builds the rows from the list only once. Tapping a row
 * closes the sheet and hands the row's index, as an Integer, to the callback, while cancel only
 * closes it.
 */
package com.app.android.minjieprint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.interface_.CommCallBack;

import java.util.List;

/**
 * 底部列表选择框：点一项回调它的位置 (Integer) 并关闭
 */
public class CommList_Dialog extends Dialog {
    public List<String> list;
    public String message;
    public boolean showMessage;
    public boolean showCancel;
    public CommCallBack callBack;

    public CommList_Dialog(Context context) {
        super(context);
    }

    /**
     * @param message     列表上方显示的文字 (showMessage 为 true 且不为空时显示)
     * @param showCancel  是否显示取消按钮
     */
    public void setData(List<String> list, String message, boolean showMessage, boolean showCancel) {
        // The list is kept by reference; changes made after the dialog has been created neither
        // add nor remove rows.
        this.list = list;
        this.message = message;
        this.showMessage = showMessage;
        this.showCancel = showCancel;
    }

    public void setCallBack(CommCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_commlist);
        Window window = getWindow();
        // Bottom gravity together with full width and content height places the window as a sheet
        // along the screen's bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView tv_message = findViewById(R.id.tv_message);
        // Otherwise the message view keeps whatever visibility the layout gives it.
        if (showMessage && !TextUtils.isEmpty(message)) {
            tv_message.setText(message);
            tv_message.setVisibility(View.VISIBLE);
        }

        LinearLayout ll_items = findViewById(R.id.ll_items);
        // The list must be set before onCreate runs, because a null list throws here.
        for (int i = 0; i < list.size(); i++) {
            // Copied into a final local so each listener keeps its own index; for example, the
            // third row reports 2.
            final int position = i;
            TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_commlist, ll_items, false);
            item.setText(list.get(i));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing comes first, so the sheet is gone before the callback acts on the
                    // choice.
                    dismiss();
                    if (callBack != null) {
                        callBack.onResult(position);
                    }
                }
            });
            ll_items.addView(item);
        }

        TextView tv_cancel = findViewById(R.id.tv_cancel);
        // GONE removes the cancel row's space entirely when it is hidden.
        tv_cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
