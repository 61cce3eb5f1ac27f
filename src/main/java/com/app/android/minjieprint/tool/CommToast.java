/*
 * Shows a custom toast built from view_comm_toast and cancels it after a delay posted to a
 * handler. One static toast gates calls: while it is set, further calls return at once.
 * dismissRunnable cancels and clears it so the next call can show.
 */
package com.app.android.minjieprint.tool;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.android.minjieprint.R;

public class CommToast {
    /**
     * Created when the class loads, so it posts to the Looper of the thread that first uses the
     * class.
     */
    private static Handler mhandler = new Handler();


    private static Toast toast;

    public static CommToast mToast;


    private static Runnable dismissRunnable = new Runnable() {

        @Override
        public void run() {
            toast.cancel();
            // Clearing the field reopens the gate checked at the top of showToast.
            toast = null;
        }

    };

    public static void showToast(Context mCtx, String message, int... showTime) {

        if (null != toast) {
            Log.i("fulu", "toast is not null!");
            return;
        }


        View layout=LayoutInflater.from(mCtx.getApplicationContext()).inflate(
                R.layout.view_comm_toast, null);

        TextView msgTV= layout.findViewById(R.id.text);
        // Alpha 178 of 255 leaves the background about 70% opaque.
        msgTV.getBackground().setAlpha(178);
        msgTV.setText(message);
        mhandler.removeCallbacks(dismissRunnable);
        if (null != toast) {
            toast.setText(message);
        } else {
            toast = new Toast(mCtx.getApplicationContext());
            // Passing any extra argument selects the long duration, whatever its value.
            toast.setDuration(null != showTime && showTime.length > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }

        // The first extra argument is the delay in milliseconds before cancelling, 1000 by
        // default. For example, showToast(ctx, "x", 3000) cancels after 3 s; the long duration
        // (3.5 s) is the most a toast lasts.
        if (null != showTime && showTime.length > 0) {
            mhandler.postDelayed(dismissRunnable, showTime[0]);
        } else {
            mhandler.postDelayed(dismissRunnable, 1000);
        }


    }
}
