/*
 * Keeps one loading dialog in a static field shared by all callers. showLoading builds it on first
 * use or once its owning screen is finishing, and either dismiss method clears it.
 */
package com.app.android.minjieprint.tool;

import android.content.Context;

import com.app.android.minjieprint.dialog.LoadingDialog;

public class CommLoading {
    static LoadingDialog mDialog;

    public static void showLoading(Context mContext) {
        showLoading(mContext, null);
    }


    public static void showLoading(Context mContext, String title) {
        try {
            // An existing dialog is reused unchanged, so a new context or title is ignored until
            // it is dismissed or its screen has finished.
            if (mDialog == null || mDialog.getOwnerActivity() != null && mDialog.getOwnerActivity().isFinishing()) {
                mDialog = new LoadingDialog(mContext);
                mDialog.setData(title);
            }
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the reference whether or not the dialog was showing, so the next showLoading builds a
     * fresh dialog with the new context and title. Exceptions are only printed.
     */
    public static void dismissLoading() {
        try {
            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                } else {
                    mDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes the same steps as dismissLoading.
     */
    public static void dismissLoadingWithoutAnim() {
        try {
            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                } else {
                    mDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
