/*
 * Buttons start the gallery picker, the camera screen or the consent withdraw dialog.
 * Consent.showConsentDialog is called on every create, and its callback asks for camera and
 * storage permissions with request code 10. A picked image's Uri is forwarded to
 * MarkImageActivity, the same target the camera screen uses.
 */
package com.zentenia.app_photoeditor;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.milavia.photo.apps.plasticsurgeryfacewarp.R;
import com.zentenia.ui.BaseActivity;
import com.zentenia.util.Consent;
import com.zentenia.util.PermissionUtils;

/**
 * Asks for ad consent, then offers a photo from the gallery or the camera, and withdrawing the
 * consent.
 */
public class HomeScreenActivity extends BaseActivity {

	private static final int REQUEST_PICK_IMAGE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.buttonGallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
			}
		});
		findViewById(R.id.buttonCamera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeScreenActivity.this, CameraPreviewActivity.class));
			}
		});
		findViewById(R.id.buttonPrivacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Consent.showWithdrawConsentDialog(HomeScreenActivity.this);
			}
		});
		Consent.showConsentDialog(this, new Runnable() {
			@Override
			public void run() {
				String[] permissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				// onGranted is null, so when both permissions are already granted nothing further
				// happens.
				PermissionUtils.askPermission(HomeScreenActivity.this, permissions, 10, null);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a data Uri, is ignored and the home screen stays.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Intent markImage = new Intent(this, MarkImageActivity.class);
			// The picked Uri is passed unchanged in a one-element array, under the same extra the
			// camera screen fills, and without start_from_camera.
			markImage.putExtra(MarkImageActivity.INTENT_PARAM_URIS, new Uri[] { data.getData() });
			startActivity(markImage);
		}
	}

	@Override
	protected int getPortraitLayout() {
		return R.layout.activity_home;
	}
}
