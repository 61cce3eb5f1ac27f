/*
 * A white, centred text button whose background follows its enabled state: setEnabled is
 * overridden so every enable or disable also repaints the background, in the main colour when
 * enabled and grey otherwise.
 */
package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.app.android.minjieprint.R;

/**
 * The app's submit button: main colour when enabled, grey when not.
 */
public class Comm_SubmitBtnView extends AppCompatTextView {

    public Comm_SubmitBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Re-applies the current state through the override so the background is set once at
        // inflation, before any caller changes the state.
        setEnabled(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setBackgroundColor(enabled ? getResources().getColor(R.color.mainColor) : Color.parseColor("#cccccc"));
    }
}
