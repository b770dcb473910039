/*
 * Checks view geometry without a device: how MarkImageView's dividers stop, how MarkImageView and
 * WarpView fit a photo into a view, and how StretchView scales bands. Each test gives a view its
 * size by hand with layout(), so no parent is needed. It then either sends raw touch events to
 * onTouchEvent, draws the view into a bitmap and samples pixels, or calls the stretch methods
 * directly.
 */
package com.zentenia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    /** Drags the divider at from to to in 5 px steps, and gives the dividers back in pixels. */
    private static float[] drag(MarkImageView view, float from, float to) {
        // Touches go at y 250, mid-height of the 500 px tall layout that the divider test uses.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 250, 0));
        // Moves start at from itself and stop once within 5 px of to: from 250 to 600 they go 250,
        // 255, ..., 595, and the up comes at 600; if from equals to, no move is sent.
        for (float x = from; Math.abs(x - to) >= 5; x += Math.signum(to - from) * 5) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 250, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 250, 0));
        // The points are fractions of the width, so multiplying by 1000 turns them into pixels
        // only for a view laid out 1000 px wide.
        List<Float> points = view.getPercentPoints();
        float[] pixels = new float[points.size()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = points.get(i) * 1000;
        }
        return pixels;
    }

    @Test
    public void aDividerStopsShortOfTheNextAndOfTheEdges() {
        MarkImageView view = new MarkImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 1000, 500);
        view.setWarpBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        // Anchors are 24 px wide at this density: half is 12, and the stroke is 4; the drag steps 5 px.
        float[] points = drag(view, 250, 600);
        // Dragged toward the middle divider at 500, the first stops at or before 500 - 16 = 484,
        // and within one 5 px step of it.
        assertTrue(points[0] <= 500 - 16 && points[0] > 500 - 16 - 5);
        points = drag(view, points[0], 0);
        // From where it stopped, dragging to 0 must leave it between 8 and 13 px from the left
        // edge.
        assertTrue(points[0] >= 8 && points[0] < 8 + 5);
        points = drag(view, 750, 1000);
        // points[2] is the divider grabbed at 750; pulled to the right edge, it ends between 983
        // and 988 px.
        assertTrue(points[2] <= 1000 - 12 && points[2] > 1000 - 12 - 5);
    }

    @Test
    public void aLandscapePhotoShowsWholeInAPortraitView() {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888); // blue left quarter, then red
        photo.eraseColor(Color.RED);
        Canvas quarter = new Canvas(photo);
        quarter.clipRect(0, 0, 50, 100);
        quarter.drawColor(Color.BLUE);
        MarkImageView mark = new MarkImageView(RuntimeEnvironment.getApplication());
        mark.layout(0, 0, 100, 200);
        mark.setWarpBitmap(photo);
        WarpView warp = new WarpView(RuntimeEnvironment.getApplication());
        warp.layout(0, 0, 100, 200);
        warp.setWarpBitmap(photo);
        // Both views are drawn and sampled alike, so both must place the photo in the same way.
        for (View view : new View[] { mark, warp }) {
            Bitmap shown = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(shown));
            // Half size, 100 x 50 from y 75: the left quarter shows, nothing above the photo.
            assertEquals(Color.BLUE, shown.getPixel(8, 100));
            // The blue quarter shrinks to x 0 to 24 on screen, so x 8 falls in it and x 90 in the
            // red; y 70 is 5 px above the image's top.
            assertEquals(Color.RED, shown.getPixel(90, 100));
            assertNotEquals(Color.BLUE, shown.getPixel(8, 70));
        }
    }

    @Test
    public void innerBandsScaleByTheFactorAcrossOrDown() {
        StretchView view = new StretchView(RuntimeEnvironment.getApplication());
        // Cuts at a quarter, a half and three quarters make four bands of 250 px of the 1000; only
        // the two inner ones are scaled.
        List<Float> parts = Arrays.asList(0.25f, 0.5f, 0.75f);
        Bitmap wide = view.getHorizontalStretchedPicture(Bitmap.createBitmap(1000, 10, Bitmap.Config.ARGB_8888), parts, 1.2f);
        // The inner 500 px times 1.2 is 600, plus the outer 500 gives 1100; the other side keeps
        // its size.
        assertEquals(1100, wide.getWidth());
        assertEquals(10, wide.getHeight());
        Bitmap tall = view.getVerticalStretchedPicture(Bitmap.createBitmap(10, 1000, Bitmap.Config.ARGB_8888), parts, 0.8f);
        assertEquals(10, tall.getWidth());
        // The inner 500 px times 0.8 is 400, plus the outer 500 gives 900.
        assertEquals(900, tall.getHeight());
    }
}
