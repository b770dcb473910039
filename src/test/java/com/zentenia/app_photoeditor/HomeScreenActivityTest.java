/*
 * Tests the home screen's consent flow, its permission request and the withdraw dialog. It also
 * tests the gallery and camera routes into MarkImageActivity, all under Robolectric. The consent
 * choice persists between opens, so each test sets it first. A stored choice suppresses the
 * consent dialog and lets the permission request run at once. The media store is replaced by
 * HostMediaStore, so scanned files and the camera's output Uri resolve to files the test writes
 * itself.
 */
package com.zentenia.app_photoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.milavia.photo.apps.plasticsurgeryfacewarp.R;
import com.zentenia.util.Consent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {

    /**
     * Same order as the array HomeScreenActivity passes, since assertArrayEquals compares element
     * by element.
     */
    private static final String[] PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private HomeScreenActivity home() {
        HomeScreenActivity activity = Screens.open(HomeScreenActivity.class, new Intent());
        // Clears the intents started during setup, so later nextStarted calls see only what the
        // test triggers.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static void assertAskedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 10 is the request code that HomeScreenActivity hard-codes for this request.
        assertEquals(10, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
    }

    @Test
    public void consentAnswersStoreTheChoiceAndAskPermissions() {
        HomeScreenActivity activity = home();
        // Yes stores CONSENT_TYPE_ACCEPTED, and the dialog's callback then requests the
        // permissions.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConsentYes).performClick();
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED, Consent.getConsentType(activity));
        assertAskedPermissions(activity);

        // Resets the stored choice so that the next home screen shows the dialog again.
        Consent.setConsentType(activity, Consent.CONSENT_TYPE_NOT_ACCEPTED);
        activity = home();
        // The no text stores CONSENT_TYPE_ACCEPTED_ONLY_NPA and still leads to the permission
        // request.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConsentNo).performClick();
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA, Consent.getConsentType(activity));
        assertAskedPermissions(activity);
    }

    @Test
    public void backOnTheConsentDialogStoresNoChoiceAndCloses() {
        HomeScreenActivity activity = home();
        ShadowDialog.getLatestDialog().cancel();
        // Dialog cancel callbacks are delivered through the main looper, so it must be idled
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Consent.CONSENT_TYPE_NOT_ACCEPTED, Consent.getConsentType(activity));
        // Cancelling leaves the choice at NOT_ACCEPTED and closes the home screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStoredChoiceShowsNoDialogAndAsksPermissions() {
        Consent.setConsentType(RuntimeEnvironment.getApplication(), Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA);
        HomeScreenActivity activity = home();
        // No dialog at all may appear once a choice is stored.
        assertNull(ShadowDialog.getLatestDialog());
        assertAskedPermissions(activity);
    }

    @Test
    public void thePolicyTextOpensThePolicyUrl() {
        HomeScreenActivity activity = home();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConsent).performClick();
        Intent view = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The policy link is the privacy_policy_url string, opened with ACTION_VIEW.
        assertEquals(activity.getString(R.string.privacy_policy_url), view.getData().toString());
    }

    @Test
    public void withdrawYesClearsTheChoiceAndReopensHomeNoKeepsIt() {
        Consent.setConsentType(RuntimeEnvironment.getApplication(), Consent.CONSENT_TYPE_ACCEPTED);
        HomeScreenActivity activity = home();
        activity.findViewById(R.id.buttonPrivacy).performClick();
        Dialog withdraw = ShadowDialog.getLatestDialog();
        // No closes the withdraw dialog and leaves the stored choice as it was.
        withdraw.findViewById(R.id.buttonNo).performClick();
        assertFalse(withdraw.isShowing());
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED, Consent.getConsentType(activity));

        activity.findViewById(R.id.buttonPrivacy).performClick();
        // Yes resets the choice to NOT_ACCEPTED and restarts the home screen, so the consent
        // dialog comes up again.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        assertEquals(Consent.CONSENT_TYPE_NOT_ACCEPTED, Consent.getConsentType(activity));
        assertEquals(HomeScreenActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoPickedInTheGalleryOpensInMarkImage() throws Exception {
        // Registers HostMediaStore under the media authority, then scans the test photo. The scan
        // goes through HostMediaStore.call, which returns a content Uri like the one a picker
        // would deliver.
        Uri photo = MediaStore.scanFile(Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY)
                .getContext().getContentResolver(), Screens.photo());
        Consent.setConsentType(RuntimeEnvironment.getApplication(), Consent.CONSENT_TYPE_ACCEPTED);
        HomeScreenActivity activity = home();
        activity.findViewById(R.id.buttonGallery).performClick();
        // The gallery is opened with startActivityForResult, so its intent is read from the
        // for-result queue rather than from nextStarted.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // Feeds the picked Uri back as the picker's result data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent mark = Screens.nextStarted();
        assertEquals(MarkImageActivity.class.getName(), mark.getComponent().getClassName());
        assertArrayEquals(new Uri[] { photo }, mark.getParcelableArrayExtra(MarkImageActivity.INTENT_PARAM_URIS));
        // Opening MarkImageActivity with that Intent shows the content Uri resolves to the photo,
        // since its bitmap must come out 200 wide.
        assertEquals(200, Screens.open(MarkImageActivity.class, mark).mBitmap.getWidth());
    }

    @Test
    public void aCameraPhotoOpensInMarkImageAndACancelGoesHome() throws Exception {
        // The provider is registered before the camera screen starts, because the output Uri is
        // resolved through the content resolver below.
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        Consent.setConsentType(RuntimeEnvironment.getApplication(), Consent.CONSENT_TYPE_ACCEPTED);
        home().findViewById(R.id.buttonCamera).performClick();
        Intent cameraScreen = Screens.nextStarted();
        CameraPreviewActivity camera = Screens.open(CameraPreviewActivity.class, cameraScreen);
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The host's camera app writes the photo where its output Uri points.
        Cursor output = camera.getContentResolver().query(
                capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null);
        output.moveToFirst();
        File file = new File(output.getString(0));
        // The output file must sit in the photoFolder directory that Utils.getFullFileName
        // creates.
        assertEquals(camera.getString(R.string.photoFolder), file.getParentFile().getName());
        // Plays the camera app's part by writing a photo at that path before the result is sent.
        Files.copy(Screens.photo().toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The result data is null; the camera screen forwards the Uri it stored itself.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        Intent mark = Screens.nextStarted();
        assertArrayEquals(new Uri[] { Uri.fromFile(file) }, mark.getParcelableArrayExtra(MarkImageActivity.INTENT_PARAM_URIS));
        assertTrue(mark.getBooleanExtra("start_from_camera", false));
        assertEquals(200, Screens.open(MarkImageActivity.class, mark).mBitmap.getWidth());

        // The same cameraScreen Intent opens a fresh camera screen for the cancel branch.
        camera = Screens.open(CameraPreviewActivity.class, cameraScreen);
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED takes the else branch, which goes to the home screen.
        assertEquals(HomeScreenActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }
}
