/*
 * Shows a Toasty-styled warning, success or error toast at once with the library's default length;
 * each method builds and shows just one toast.
 */
package com.app.android.minjieprint.util;

import android.content.Context;

import es.dmoral.toasty.Toasty;

public class ToastUtil {

    public static void showWarning(Context context, String message) {
        Toasty.warning(context, message).show();
    }

    public static void showSuccess(Context context, String message) {
        Toasty.success(context, message).show();
    }

    public static void showError(Context context, String message) {
        Toasty.error(context, message).show();
    }
}
