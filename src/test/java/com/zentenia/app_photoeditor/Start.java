/*
 * The only state is shots, which show and shot share to number every PNG in the order it was
 * taken, so file names sort in run order. Each screen is fetched in launch order, so the steps
 * must follow the order in which the app starts activities. Screens started from the main thread
 * are taken with nextStarted at once, while the warp screen, started later, is polled for with
 * awaitStarted.
 */
package com.zentenia.app_photoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;

import com.milavia.photo.apps.plasticsurgeryfacewarp.R;
import com.milavia.photo.apps.plasticsurgeryfacewarp.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host, Robolectric (not a test: the README runs it by name). It launches
 * StartActivity and follows each screen that the last one opens, printing each and saving a PNG
 * of it under target/. With -Dphoto=FILE it then answers the consent dialog, picks FILE in the
 * gallery, marks and squeezes it, saves it, and pulls and saves it on the warp screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private int shots = 0;

    @Test
    public void start() throws Exception {
        show(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        // Takes the intent that StartActivity started while it was being opened.
        Activity splash = show(SplashActivity.class, Screens.nextStarted());
        // Moves the paused main looper's clock forward by the splash delay and runs the delayed
        // tasks that fall due; the next started intent is then taken as the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY));
        Activity home = show(HomeScreenActivity.class, Screens.nextStarted());
        String photo = System.getProperty("photo");
        // Without -Dphoto, or with it empty, the run ends at the home screen.
        if (photo == null || photo.isEmpty()) {
            return;
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConsentYes).performClick();
        System.out.println("Consent: yes; asked " + Screens.nextStarted().getAction());
        home.findViewById(R.id.buttonGallery).performClick();
        // The gallery click started a picker for a result; receiveResult hands that intent back
        // with RESULT_OK and the photo's file Uri, as a gallery would.
        shadowOf(home).receiveResult(Screens.nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
        Activity mark = show(MarkImageActivity.class, Screens.nextStarted());
        // The width is known only because open drew a laid-out frame; y 100 is in view pixels, not
        // photo pixels.
        float w = mark.findViewById(R.id.markImageView).getWidth();
        Screens.drag(mark.findViewById(R.id.markImageView), w / 4, 100, w / 3, 100, 10);
        shot(mark);
        mark.findViewById(R.id.activity_document_touch_next).performClick();
        ((SeekBar) mark.findViewById(R.id.scaleFactor)).setProgress(20);
        shot(mark);
        // The screen this click leads to is started off the main thread, so awaitStarted polls for
        // it instead of nextStarted.
        mark.findViewById(R.id.activity_document_touch_next).performClick();
        Activity warp = show(ChooseProcessingActivity.class, Screens.awaitStarted());
        warp.findViewById(R.id.buttonPull).performClick();
        // At the warp view's centre, the drag pulls 40 px straight down in 20 moves of 2 px.
        float x = warp.findViewById(R.id.warpView).getWidth() / 2f, y = warp.findViewById(R.id.warpView).getHeight() / 2f;
        Screens.drag(warp.findViewById(R.id.warpView), x, y, x, y + 40, 20);
        shot(warp);
        warp.findViewById(R.id.buttonSave).performClick();
        // The save's outcome is read back from the latest toast.
        System.out.println(ShadowToast.getTextOfLatestToast());
    }

    private <T extends Activity> T show(Class<T> type, Intent intent) throws Exception {
        T activity = Screens.open(type, intent);
        System.out.println("Screen: " + type.getSimpleName());
        shot(activity);
        return activity;
    }

    private void shot(Activity activity) throws Exception {
        // Writes into target/, which must already exist, since FileOutputStream makes no
        // directories; names run start-1-StartActivity.png, start-2-SplashActivity.png and so on.
        File png = new File("target", "start-" + (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Screens.frame(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png);
    }
}
