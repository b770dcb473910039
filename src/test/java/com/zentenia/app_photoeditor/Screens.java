/*
 * Drives Robolectric activities the way a device would, for the view tests and the Start run. open
 * takes an activity through its full setup, gives it window focus, drains the main looper and
 * draws one frame, so its views have a size before anyone reads widths. Screens that an activity
 * launches are taken one per call from the application shadow's queue of started intents.
 * awaitStarted polls that queue while idling the main looper, so work posted back from another
 * thread can finish. photo writes a test PNG to a temp file, and drag feeds a straight-line
 * gesture to a view.
 */
package com.zentenia.app_photoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Opens screens as the system does, and hands them a photo and touches. */
final class Screens {

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controller.windowFocusChanged(true);
        // Runs whatever setup and the focus change posted to the main thread before the first
        // frame is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        frame(controller.get());
        return controller.get();
    }

    /** Draws the screen once, as a frame on a device does. */
    static Bitmap frame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has zero width or height, so the window must
        // already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Removes and returns the oldest started intent not yet taken, or null when none is left, so
     * calls must follow the order in which screens were started.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next screen that a background task opens, idling the main looper meanwhile. */
    static Intent awaitStarted() throws InterruptedException {
        Intent next;
        // Loops for ever if nothing is started; the 10 ms sleep gives the other thread time, and
        // idle() runs whatever it posted back to the main thread.
        while ((next = nextStarted()) == null) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return next;
    }

    /** A 200 x 200 photo: a colour gradient with a white 40 x 40 square at its centre. */
    static File photo() throws IOException {
        return photo(200, 200);
    }

    /** The same gradient over width x height, with a square a fifth of the width at its centre. */
    static File photo(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // The half-size is width / 10 in both directions, so on a non-square photo the
                // square keeps a width-based height; at 200 x 200, x from 81 to 119 counts.
                boolean square = Math.abs(x - width / 2) < width / 10 && Math.abs(y - height / 2) < width / 10;
                // Red and green run from 0 up to just under 200 across and down, with integer
                // division; blue stays 60.
                bitmap.setPixel(x, y, square ? Color.WHITE : Color.rgb(200 * x / width, 200 * y / height, 60));
            }
        }
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Intent withPhoto(Uri uri) {
        // Puts a one-element Uri array under MarkImageActivity's key.
        return new Intent().putExtra(MarkImageActivity.INTENT_PARAM_URIS, new Uri[] { uri });
    }

    /** A touch that goes down at (x0, y0), moves in steps to (x1, y1) and goes up there. */
    static void drag(View view, float x0, float y0, float x1, float y1, int steps) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= steps; i++) {
            // From (0, 0) to (100, 0) in 10 steps the moves land at 10, 20, ..., 100, so the last
            // move reaches the end point before the up; with 0 steps no move is sent.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
