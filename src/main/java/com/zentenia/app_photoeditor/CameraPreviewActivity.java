/*
 * Shows no layout of its own. onCreate picks a fresh path in the photo folder and hands it to the
 * camera app as EXTRA_OUTPUT. onActivityResult then forwards that same Uri to MarkImageActivity
 * with start_from_camera set, or goes to the home screen on any other result. Both branches finish
 * this screen, so it is never left on the back stack.
 */
package com.zentenia.app_photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.milavia.photo.apps.plasticsurgeryfacewarp.R;
import com.zentenia.core.Utils;

import java.io.File;

/**
 * Has the device's camera app take a photo into a new file, then opens that file in
 * MarkImageActivity; a cancelled photo returns to the home screen.
 */
public class CameraPreviewActivity extends Activity {

	private static final int REQUEST_TAKE_PHOTO = 1;

	/**
	 * Kept in a field because the camera's result Intent is never read; the path chosen in
	 * onCreate is the only record of where the photo went.
	 */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoUri = Uri.fromFile(new File(Utils.getFullFileName(getString(R.string.photoFolder), "jpg")));
		Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(takePicture, REQUEST_TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, since this screen starts only the one request.
		if (resultCode == RESULT_OK) {
			Intent markImage = new Intent(this, MarkImageActivity.class);
			markImage.putExtra(MarkImageActivity.INTENT_PARAM_URIS, new Uri[] { photoUri });
			markImage.putExtra("start_from_camera", true);
			startActivity(markImage);
		} else {
			startActivity(new Intent(this, SplashActivity.getHomeScreenClass(this)));
		}
		finish();
	}
}
