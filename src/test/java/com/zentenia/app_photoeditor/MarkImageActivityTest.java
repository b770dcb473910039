/*
 * Covers MarkImageActivity under Robolectric, starting with marking dividers on a MarkImageView
 * and switching between the squeeze and stretch tools. It also covers the stretch stage with its
 * seekbar, saving into the warp screen and back navigation. The remaining tests restore the last
 * photo from preferences and check the ad rules. Photos from Screens are 200 pixels on each side
 * unless a size is given. Ads are hidden by the remove_ads preference, the trial window from
 * install time, a package name containing full, or the show_ads resource, and each is toggled here
 * in turn.
 */
package com.zentenia.app_photoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.milavia.photo.apps.plasticsurgeryfacewarp.R;
import com.zentenia.lib.MarketingHelper;
import com.zentenia.util.Consent;
import com.zentenia.views.MarkImageView;
import com.zentenia.views.StretchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MarkImageActivityTest {

    private static MarkImageActivity open(File photo) {
        return Screens.open(MarkImageActivity.class, Screens.withPhoto(Uri.fromFile(photo)));
    }

    private static void assertPercentPoints(MarkImageView view, Float... expected) {
        // getPercentPoints gives the divider positions as fractions of the view's size, compared
        // in order as a list.
        assertEquals(Arrays.asList(expected), view.getPercentPoints());
    }

    @Test
    public void markShowsThePhotoWithDividersThatDragAndSwitchTools() throws Exception {
        MarkImageActivity activity = open(Screens.photo());
        MarkImageView mark = activity.findViewById(R.id.markImageView);
        assertEquals(200, activity.mBitmap.getHeight());
        // The default horizontal mode starts with three dividers.
        assertEquals(3, mark.getPercentPoints().size());

        // Grabbing at a quarter of the width must pick up the first divider, which then follows
        // the finger to x + 20.
        float x = mark.getWidth() / 4;
        Screens.drag(mark, x, 100, x + 20, 100, 4);
        assertEquals((x + 20) / mark.getWidth(), mark.getPercentPoints().get(0), 0.001f);

        // Stretch switches to four vertical dividers, and squeeze returns to three horizontal
        // ones.
        activity.findViewById(R.id.toolStretch).performClick();
        assertEquals(MarkImageView.DIRECTION_MODE_VERTICAL, mark.getMode());
        assertEquals(4, mark.getPercentPoints().size());
        activity.findViewById(R.id.toolSqueeze).performClick();
        assertEquals(MarkImageView.DIRECTION_MODE_HORIZONTAL, mark.getMode());
        assertEquals(3, mark.getPercentPoints().size());
    }

    @Test
    public void aNewPhotoSentToTheOpenScreenIsShownForMarking() throws Exception {
        ActivityController<MarkImageActivity> controller = Robolectric.buildActivity(MarkImageActivity.class,
                Screens.withPhoto(Uri.fromFile(Screens.photo()))).setup();
        // The screen loads its photo only once the window has focus, so focus is given before the
        // new intent arrives.
        controller.windowFocusChanged(true);
        MarkImageActivity activity = controller.get();
        activity.findViewById(R.id.toolStretch).performClick();
        // A new intent to the running screen loads its photo, 300 wide, and keeps the tool already
        // chosen.
        controller.newIntent(Screens.withPhoto(Uri.fromFile(Screens.photo(300, 100))));
        assertEquals(300, activity.mBitmap.getWidth());
        assertEquals(MarkImageView.DIRECTION_MODE_VERTICAL, ((MarkImageView) activity.findViewById(R.id.markImageView)).getMode());

        // Next moves to the stretch stage; a new photo sent there must bring back the marking
        // view.
        activity.findViewById(R.id.activity_document_touch_next).performClick();
        controller.newIntent(Screens.withPhoto(Uri.fromFile(Screens.photo())));
        assertEquals(200, activity.mBitmap.getWidth());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.markImageView).getVisibility());
    }

    @Test
    public void withoutUrisTheLastKeptPhotoShows() throws Exception {
        File photo = Screens.photo();
        open(photo).finish();
        MarkImageActivity activity = Screens.open(MarkImageActivity.class, new Intent());
        // The last opened path is kept in the Warp preferences under originalFileNames and is used
        // when the Intent has no uris.
        assertEquals(photo.getPath(), activity.getSharedPreferences("Warp", Context.MODE_PRIVATE).getString("originalFileNames", null));
        assertEquals(200, activity.mBitmap.getWidth());
    }

    @Test
    public void theSeekbarRescalesTheInnerBandsAndBackKeepsTheTool() throws Exception {
        MarkImageActivity activity = open(Screens.photo());
        MarkImageView mark = activity.findViewById(R.id.markImageView);
        StretchView stretch = activity.findViewById(R.id.stretchView);
        SeekBar seekBar = activity.findViewById(R.id.scaleFactor);
        activity.findViewById(R.id.activity_document_touch_next).performClick();
        assertEquals(View.VISIBLE, stretch.getVisibility());
        assertEquals(View.VISIBLE, seekBar.getVisibility());

        seekBar.setProgress(0); // factor 0.5: the inner half of the width halves
        // The inner 100 of 200 pixels become 50, so the width is 50 + 50 + 50 = 150 while the
        // height is unchanged.
        assertEquals(150, stretch.getStretchBitmap().getWidth());
        assertEquals(200, stretch.getStretchBitmap().getHeight());
        // Back from the stretch stage returns to marking.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, mark.getVisibility());

        activity.findViewById(R.id.toolStretch).performClick();
        activity.findViewById(R.id.activity_document_touch_next).performClick();
        seekBar.setProgress(100); // factor 1.5 on the inner three fifths of the height
        assertEquals(200, stretch.getStretchBitmap().getWidth());
        // The inner 120 pixels become 180, and with the outer 80 the height is 260.
        assertEquals(260, stretch.getStretchBitmap().getHeight());
        activity.onBackPressed();
        // Back keeps the vertical mode and its four dividers.
        assertEquals(MarkImageView.DIRECTION_MODE_VERTICAL, mark.getMode());
        assertEquals(4, mark.getPercentPoints().size());
    }

    @Test
    public void nextOnTheStretchStageSavesTheImageAndOpensWarp() throws Exception {
        MarkImageActivity activity = open(Screens.photo());
        StretchView stretch = activity.findViewById(R.id.stretchView);
        activity.findViewById(R.id.activity_document_touch_next).performClick();
        ((SeekBar) activity.findViewById(R.id.scaleFactor)).setProgress(80);
        Bitmap stretched = stretch.getStretchBitmap();
        // Clears earlier starts so that awaitStarted sees the warp screen's Intent.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.activity_document_touch_next).performClick();
        Intent warp = Screens.awaitStarted();
        assertEquals(ChooseProcessingActivity.class.getName(), warp.getComponent().getClassName());
        assertTrue(warp.getBooleanExtra("start_markimage_activity", false));
        // The uris extra holds a file Uri in the photo folder, read here as a plain path.
        File saved = new File(((Uri) warp.getParcelableArrayExtra("uris")[0]).getPath());
        assertEquals(activity.getString(R.string.photoFolder), saved.getParentFile().getName());
        // sameAs compares size and pixels, so the saved file must decode to the stretched bitmap.
        assertTrue(BitmapFactory.decodeFile(saved.getPath()).sameAs(stretched));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromMarkingGoesHomeOrToTheCamera() throws Exception {
        File photo = Screens.photo();
        open(photo).onBackPressed();
        assertEquals(HomeScreenActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        MarkImageActivity activity = Screens.open(MarkImageActivity.class,
                Screens.withPhoto(Uri.fromFile(photo)).putExtra("start_from_camera", true));
        activity.onBackPressed();
        assertEquals(CameraPreviewActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsLoadWithTheConsentAndTheInterstitialShows() throws Exception {
        Consent.setConsentType(RuntimeEnvironment.getApplication(), Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA);
        File photo = Screens.photo();
        AdView adView = open(photo).findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        // The consent reaches the ad request as AdMob network extras.
        Bundle extras = adView.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals("1", extras.getString("npa"));
        assertEquals("G", extras.getString("max_ad_content_rating"));

        open(photo); // shows the interstitial that the first screen loaded
        // Showing the interstitial is observed as a toast that names its unit id.
        assertEquals("Ad: " + RuntimeEnvironment.getApplication().getString(R.string.adUnitIdInterstitial),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsHideForRemoveAdsTheTrialAFullPackageOrShowAdsOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MarkImageActivity activity = open(Screens.photo());
        // IsAdsHidden is evaluated on every call, so the preference and install-time changes below
        // alter its answer without reopening the screen.
        assertFalse(activity.IsAdsHidden());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("remove_ads", true).commit();
        assertTrue(activity.IsAdsHidden());
        assertEquals(View.GONE, open(Screens.photo()).findViewById(R.id.adView).getVisibility());
        // Reset so that the trial checks below run with remove_ads off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("remove_ads", false).commit();

        PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Installed TRIAL_PERIOD_DAYS - 1 days ago, so still inside the trial.
        packageInfo.firstInstallTime = System.currentTimeMillis() - (MarketingHelper.TRIAL_PERIOD_DAYS - 1) * 86400000L;
        assertTrue(activity.IsAdsHidden());
        // Installed TRIAL_PERIOD_DAYS + 1 days ago, so the trial is over.
        packageInfo.firstInstallTime = System.currentTimeMillis() - (MarketingHelper.TRIAL_PERIOD_DAYS + 1) * 86400000L;
        assertFalse(activity.IsAdsHidden());

        // buildActivity(...).get() creates the instance without running its lifecycle, which is
        // enough to call IsAdsHidden.
        assertTrue(Robolectric.buildActivity(FullVersion.class).get().IsAdsHidden());
        assertTrue(Robolectric.buildActivity(ShowAdsOff.class).get().IsAdsHidden());
    }

    /** The same screen where the show_ads setting is false. */
    public static class ShowAdsOff extends MarkImageActivity {
        @Override
        public Resources getResources() {
            Resources resources = super.getResources();
            return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    // Only show_ads reads false; every other boolean resource reads as normal.
                    return id != R.bool.show_ads && super.getBoolean(id);
                }
            };
        }
    }

    /** The same screen in a package whose name holds "full". */
    public static class FullVersion extends MarkImageActivity {
        @Override
        public String getPackageName() {
            return super.getPackageName() + ".full";
        }
    }

    @Test
    public void aPhotoThatCantBeReadIsReportedAndTheScreenStays() throws Exception {
        File notAPhoto = File.createTempFile("broken", ".jpg");
        MarkImageActivity activity = open(notAPhoto);
        assertFalse(activity.isFinishing());
        // The failed decode must appear in the log under CreateAndConfigurePreviewError while the
        // screen stays open.
        assertFalse(ShadowLog.getLogsForTag("CreateAndConfigurePreviewError").isEmpty());
    }
}
