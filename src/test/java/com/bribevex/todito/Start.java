package com.bribevex.todito;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as a device does: the launcher activity that the manifest
 * names, then each activity that one starts. What each screen shows, its dialogs included, is
 * saved as PNG files under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launcher intent. A null intent ends the walk at once.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The walk ends when a screen starts nothing within the wait below.
        for (int screen = 1; intent != null; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            String name = screen + "-" + activity.getClass().getSimpleName();
            save(activity.getWindow().getDecorView(), name);
            // The list also holds dismissed dialogs, so only those still showing are saved.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    save(dialog.getWindow().getDecorView(), name + "-dialog");
                }
            }
            // Waits a little longer than the splash does for the screen to open the next one.
            intent = null;
            for (long end = System.currentTimeMillis() + 5000;
                    intent == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
                shadowOf(Looper.getMainLooper()).idle();
                // getNextStartedActivity consumes the intent, so each started screen is built
                // once.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private static void save(View view, String name) throws Exception {
        // createBitmap throws when the view has zero width or height. NATIVE graphics mode is what
        // makes the drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory the tests run in.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
