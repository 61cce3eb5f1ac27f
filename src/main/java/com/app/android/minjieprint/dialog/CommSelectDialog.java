/*
 * Wraps a platform single-choice AlertDialog over a list of CommObjectInfo, showing their names
 * with one item pre-checked. A tap closes the dialog and passes the picked object to the callback,
 * and setData must come before show().
 */
package com.app.android.minjieprint.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.app.android.minjieprint.bean.CommObjectInfo;
import com.app.android.minjieprint.interface_.CommCallBack;

import java.util.List;

/**
 * 单选列表对话框：点选一项即回调该 CommObjectInfo 并关闭
 */
public class CommSelectDialog {
    Context mContext;
    List<CommObjectInfo> list;
    int selectIndex;
    CommCallBack callBack;

    public CommSelectDialog(Context context) {
        this.mContext = context;
    }

    public void setData(List<CommObjectInfo> list, int selectIndex, CommCallBack callBack) {
        this.list = list;
        this.selectIndex = selectIndex;
        this.callBack = callBack;
    }

    public void show() {
        String[] names = new String[list.size()];
        // Names are copied in list order, so the index reported by the click maps straight back
        // into list.
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).name;
        }
        new AlertDialog.Builder(mContext)
                .setSingleChoiceItems(names, selectIndex, (dialog, which) -> {
                    dialog.dismiss();
                    if (callBack != null) {
                        callBack.onResult(list.get(which));
                    }
                })
                .show();
    }
}
