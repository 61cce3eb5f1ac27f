package com.app.android.minjieprint.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.app.android.minjieprint.interface_.CommCallBack;

/**
 * A question with two buttons: the first calls onOk, the second onCancel (which may be null).
 * Both close the dialog.
 */
public class Comm_Dialog {

    public static Dialog showCommDialog(Context context, String title, String message, String ok, String cancel,
                                        CommCallBack onOk, CommCallBack onCancel) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, (d, which) -> onOk.onResult(null))
                .setNegativeButton(cancel, (d, which) -> {
                    if (onCancel != null) {
                        onCancel.onResult(null);
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
