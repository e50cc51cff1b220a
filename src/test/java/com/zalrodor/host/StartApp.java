/*
 * Walks the app's screens as a launch would. Starting from the package's launch intent, it builds
 * and sets up each activity, then runs the main looper until that activity starts another one or
 * the settle time ends. It prints the shown texts of the window and of any showing dialog, and
 * saves a PNG of the window. The intent taken from the queue becomes the next screen, so the walk
 * ends when a screen starts nothing in time or when the screen cap is reached.
 */
package com.zalrodor.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): launches the app from its Application and launcher activity,
 * follows the activities the app itself starts, prints each screen's name and texts and saves a
 * picture of it under target/screens. It taps nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * A screen that starts no other activity holds the walk for the full 20 seconds before the
     * walk ends.
     */
    private static final long SETTLE_MILLIS = 20000;
    /**
     * Caps the walk, so activities that keep starting one another cannot loop forever.
     */
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null when the package has no launcher activity, and the loop then runs zero times.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            // asSubclass throws ClassCastException if the intent names a class that is not an
            // Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // A one-element array, because the lambda may only capture effectively final locals;
            // the poll stores each intent it takes here.
            final Intent[] next = new Intent[1];
            // The result of waitFor is ignored: on timeout the last poll leaves null in next[0],
            // and that ends the loop after this screen.
            Host.waitFor(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null, SETTLE_MILLIS);
            System.out.println("== Screen " + screen + ": " + type.getSimpleName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // Only the most recent dialog is checked, and only while it is showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  [dialog]");
                printTexts(dialog.getWindow().getDecorView());
            }
            // Named by step and class, for example 2-MenuActivity.png.
            save(root, new File(dir, screen + "-" + type.getSimpleName() + ".png"));
            intent = next[0];
        }
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden branch is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** Saves a picture of the view as a PNG file. */
    public static void save(View root, File file) throws Exception {
        file.getParentFile().mkdirs();
        // createBitmap rejects a zero width or height, which a view not yet laid out reports, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file);
    }
}
