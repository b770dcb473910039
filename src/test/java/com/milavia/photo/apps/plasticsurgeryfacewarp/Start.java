package com.milavia.photo.apps.plasticsurgeryfacewarp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.zentenia.app_photoeditor.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host, Robolectric (not a test: run it by name, see the README). It
 * launches StartActivity and follows each screen that the last one opens, printing each and
 * saving a PNG of it under target/. With -Dphoto=FILE it then answers the consent dialog, picks
 * FILE in the gallery, marks and squeezes it, saves it and warps it with a drag.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private int shots = 0;

    @Test
    public void start() throws Exception {
        Activity activity = show(new Intent(Intent.ACTION_MAIN).setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), StartActivity.class));
        activity = show(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY));
        activity = show(shadowOf(activity).getNextStartedActivity());
        String photo = System.getProperty("photo");
        if (photo == null || photo.isEmpty()) {
            return;
        }
        ((android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(R.id.btnConsentYes).performClick();
        System.out.println("Consent yes; asked: " + shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.buttonGallery).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(photo))));
        activity = show(shadowOf(activity).getNextStartedActivity());
        drag(activity.findViewById(R.id.markImageView), 0.25f, 0.5f, 0.3f, 0.5f);
        shot(activity);
        activity.findViewById(R.id.activity_document_touch_next).performClick();
        ((android.widget.SeekBar) activity.findViewById(R.id.scaleFactor)).setProgress(20);
        shadowOf(Looper.getMainLooper()).idle();
        shot(activity);
        activity.findViewById(R.id.activity_document_touch_next).performClick();
        while (shadowOf(activity).peekNextStartedActivity() == null) { // the save runs in the background
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity = show(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.buttonPull).performClick();
        drag(activity.findViewById(R.id.warpView), 0.5f, 0.4f, 0.5f, 0.5f);
        shot(activity);
        activity.findViewById(R.id.buttonSave).performClick();
        System.out.println(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    private Activity show(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + type.getSimpleName());
        shot(controller.get());
        return controller.get();
    }

    private void shot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File png = new File("target", "start-" + (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        float w = view.getWidth(), h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX * w, fromY * h, 0));
        for (int i = 1; i <= 10; i++) {
            float x = (fromX + (toX - fromX) * i / 10) * w, y = (fromY + (toY - fromY) * i / 10) * h;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX * w, toY * h, 0));
    }
}
