/*
 * Starts view animations that share one duration. fadeIn goes from transparent to opaque. The
 * slides are measured in the view's own height: enterFromBottom moves from one height below into
 * place, and outToBottom does the reverse. Only outToBottom reports its end, through a callback.
 */
package com.app.android.minjieprint.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.app.android.minjieprint.interface_.CommCallBack;

public class AnimUtil {
    /**
     * Milliseconds, used by all three animations.
     */
    private static final int DURATION = 300;

    public static void fadeIn(View view) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    public static void enterFromBottom(View view) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    /**
     * Slides the view out; onEnd hears when the animation has finished.
     */
    public static void outToBottom(View view, final CommCallBack onEnd) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // onEnd is called without a null check, so callers must pass one; it always
                // receives null as its result.
                onEnd.onResult(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
