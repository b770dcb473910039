/*
 * Drives the warp screen under Robolectric with a test photo from Screens and checks each tool
 * through the saved JPEG. That file is read back from the path given in the toast. Tools are
 * judged by counting near-white pixels: pull is expected to lower that count and push to raise it.
 * Because each save writes a new file, successive saves in one test are compared as separate
 * outputs.
 */
package com.zentenia.app_photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.milavia.photo.apps.plasticsurgeryfacewarp.R;
import com.zentenia.views.WarpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChooseProcessingActivityTest {

    /**
     * Kept so the tests can decode the original photo for comparison after the screen has loaded
     * it.
     */
    private File photo;

    private ChooseProcessingActivity open(boolean fromMarkImage) throws Exception {
        photo = Screens.photo();
        // Uri.parse of a bare path gives a Uri whose getPath is that same path, which is all the
        // screen reads.
        return Screens.open(ChooseProcessingActivity.class, Screens.withPhoto(Uri.parse(photo.getPath()))
                .putExtra("start_markimage_activity", fromMarkImage));
    }

    /** Drags the tool from the photo's centre dx to the right, then saves and reads the saved image back. */
    private static Bitmap warpCentreAndSave(ChooseProcessingActivity activity, int tool, float dx) {
        activity.findViewById(tool).performClick();
        View warp = activity.findViewById(R.id.warpView);
        // The drag starts at the view's centre, so the warp lands on the middle of the photo.
        float x = warp.getWidth() / 2f, y = warp.getHeight() / 2f;
        Screens.drag(warp, x, y, x + dx, y, 30);
        return save(activity);
    }

    private static Bitmap save(ChooseProcessingActivity activity) {
        activity.findViewById(R.id.buttonSave).performClick();
        // The screen reports where it saved only through the toast, so the "Saved to " prefix is
        // stripped to recover the path. This ties the test to the wording of the saved string.
        return BitmapFactory.decodeFile(ShadowToast.getTextOfLatestToast().replace("Saved to ", ""));
    }

    private static int whitePixels(Bitmap bitmap) {
        return whitePixels(bitmap, 0);
    }

    private static int whitePixels(Bitmap bitmap, int fromX) {
        int count = 0;
        for (int x = fromX; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // A pixel counts as white when its red and blue channels are both above 230; green
                // is not checked.
                count += Color.red(bitmap.getPixel(x, y)) > 230 && Color.blue(bitmap.getPixel(x, y)) > 230 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void pullWarpsWhereTouchedAndTheSavedFileHoldsIt() throws Exception {
        Bitmap saved = warpCentreAndSave(open(true), R.id.buttonPull, 0);
        Bitmap original = BitmapFactory.decodeFile(photo.getPath());
        // Pulling the centre must remove more than 100 white pixels compared with the original.
        assertTrue(whitePixels(saved) < whitePixels(original) - 100);
        // These points lie far from the centre, so their red and green must match the original
        // within 4.
        for (int[] far : new int[][] { { 10, 10 }, { 190, 30 }, { 30, 190 } }) {
            int a = saved.getPixel(far[0], far[1]), b = original.getPixel(far[0], far[1]);
            assertEquals(Color.red(b), Color.red(a), 4);
            assertEquals(Color.green(b), Color.green(a), 4);
        }
    }

    @Test
    public void pushGrowsMoveShiftsEraserAndRestoreUndoGridToggles() throws Exception {
        ChooseProcessingActivity activity = open(true);
        int white = whitePixels(BitmapFactory.decodeFile(photo.getPath()));
        Bitmap moved = warpCentreAndSave(activity, R.id.buttonMove, 40);
        // After moving 40 px to the right, the white pixels at x >= 100 (the right half of a 200
        // px photo) must exceed half of all white pixels by more than 100.
        assertTrue(whitePixels(moved, 100) > whitePixels(moved) / 2 + 100);
        // Restore resets the warp, so the push below starts from the unwarped photo.
        activity.findViewById(R.id.buttonRestore).performClick();

        int pushed = whitePixels(warpCentreAndSave(activity, R.id.buttonPush, 0));
        assertTrue(pushed > white + 100);
        // The eraser on the centre must take the push out again, back to the original count within
        // 40.
        assertEquals(white, whitePixels(warpCentreAndSave(activity, R.id.buttonEraser, 0)), 40);

        warpCentreAndSave(activity, R.id.buttonPush, 0);
        activity.findViewById(R.id.buttonRestore).performClick();
        // Restore after a push must also bring the saved count back to the original within 40.
        assertEquals(white, whitePixels(save(activity)), 40);

        activity.findViewById(R.id.buttonGrid).performClick();
        // showGrid is read directly as a field of the view.
        assertTrue(((WarpView) activity.findViewById(R.id.warpView)).showGrid);
    }

    @Test
    public void afterSavingALargePhotoTheEraserLeavesItUnwarped() throws Exception {
        photo = Screens.photo(700, 700); // shown as a 350 x 350 thumbnail, saved at full size
        ChooseProcessingActivity activity = Screens.open(ChooseProcessingActivity.class,
                Screens.withPhoto(Uri.parse(photo.getPath())));
        // white is the count for an unwarped full-size save, the baseline for the eraser check.
        int white = whitePixels(save(activity));
        Screens.frame(activity); // the view now draws the full-size photo
        assertEquals(white, whitePixels(warpCentreAndSave(activity, R.id.buttonEraser, 0)), 40);
    }

    @Test
    public void backReturnsToMarkImageOrHome() throws Exception {
        open(true).onBackPressed();
        assertEquals(MarkImageActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        ChooseProcessingActivity activity = open(false);
        activity.onBackPressed();
        assertEquals(HomeScreenActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        // Only the second screen is checked for finishing; both branches of onBackPressed call
        // finish.
        assertTrue(activity.isFinishing());
    }
}
