/*
 * Starts one activity as the app would and prints the visible texts of its window. It also saves a
 * PNG of the rendered window. The launcher check and the app-name check run only when no activity
 * property is given.
 */
package com.app.android.minjieprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.android.minjieprint.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric: opens the manifest's launcher activity (or the activity named
 * by -Dactivity=, relative to the app package), prints the texts on screen and saves a PNG of it
 * in target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The activity name comes from the activity system property; the empty default means the
        // manifest's launcher.
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        } else {
            // Both name forms give the same class name. For example, ".ui.activity.HomeActivity"
            // and "ui.activity.HomeActivity" both give the package name followed by
            // ".ui.activity.HomeActivity".
            intent = new Intent().setClassName(context, (name.startsWith(".") ? context.getPackageName() : context.getPackageName() + ".") + name);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View root = controller.get().getWindow().getDecorView();

        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + type.getSimpleName() + " shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap starts white so that transparent parts of the window come out white in the
        // PNG instead of clear.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        // This path is relative to the working directory of the test run, and mkdirs creates
        // target/start/ when it is missing.
        File file = new File("target/start/" + type.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());

        if (name.isEmpty()) {
            // Only the launcher run is required to show the app name somewhere among the collected
            // texts.
            assertTrue(texts.contains(context.getString(R.string.app_name)));
        }
        controller.pause().stop().destroy();
    }

    /**
     * Walks the tree depth-first and collects texts in child order. A view that is invisible or
     * gone is skipped along with its whole subtree. Only each view's own visibility is checked, so
     * a visible view lying outside the screen is still counted. Empty texts are dropped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
