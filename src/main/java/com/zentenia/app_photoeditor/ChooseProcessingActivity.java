/*
 * onCreate reads the first Uri from the intent as a file path and wires each tool button to a
 * WarpView call. The bitmap is loaded only at the first window focus, scaled to the view's size.
 * Saving decodes the full-size file and passes it to the view's recalcAndDraw. It then writes the
 * view's warp bitmap as JPEG to a new path and reports that path in a toast. Back goes to
 * MarkImageActivity when start_markimage_activity is set, and to the home screen otherwise.
 */
package com.zentenia.app_photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.milavia.photo.apps.plasticsurgeryfacewarp.R;
import com.zentenia.core.Utils;
import com.zentenia.lib.ExceptionHandler;
import com.zentenia.ui.BaseActivity;
import com.zentenia.views.WarpView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Warps the image from "uris" by touch in a WarpView and saves the result to a new file.
 */
public class ChooseProcessingActivity extends BaseActivity {

	private String fileName;

	private WarpView warpView;

	/**
	 * Makes the thumbnail load run once; later focus changes leave the current bitmap in place.
	 */
	private boolean firstStart = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Parcelable[] uris = getIntent().getParcelableArrayExtra(MarkImageActivity.INTENT_PARAM_URIS);
		// Only the first Uri is used. Its getPath must name a readable file, because both the
		// thumbnail and the save decode from this path.
		fileName = ((Uri) uris[0]).getPath();
		warpView = (WarpView) findViewById(R.id.warpView);
		setModeOnClick(R.id.buttonPull, WarpView.MODE_WARP_PULL);
		setModeOnClick(R.id.buttonPush, WarpView.MODE_WARP_PUSH);
		setModeOnClick(R.id.buttonMove, WarpView.MODE_WARP_MOVE);
		setModeOnClick(R.id.buttonEraser, WarpView.MODE_WARP_ERASER);
		findViewById(R.id.buttonGrid).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warpView.toggleGrid();
			}
		});
		findViewById(R.id.buttonRestore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warpView.restore();
			}
		});
		findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Each listener captures its own mode value, so one helper serves all four tool buttons.
	 */
	private void setModeOnClick(int buttonId, final int mode) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warpView.setMode(mode);
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// As in MarkImageActivity, the view has its size only once the window has focus.
		if (firstStart) {
			warpView.setWarpBitmap(Utils.getThumbnailFromPath(fileName, warpView.getWidth(), warpView.getHeight()));
			firstStart = false;
		}
	}

	private void save() {
		String outputPath = Utils.getFullFileName(getString(R.string.photoFolder), "jpg");
		try {
			// The view holds a thumbnail, so the full-resolution decode is handed to recalcAndDraw
			// first. After that, getWarpBitmap is what gets written, at the photo's full size.
			warpView.recalcAndDraw(BitmapFactory.decodeFile(fileName));
			OutputStream outputStream = new FileOutputStream(outputPath);
			// Quality 100 keeps JPEG loss to the minimum, so saved pixels stay close to the
			// source.
			warpView.getWarpBitmap().compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			outputStream.close();
			Toast.makeText(this, getString(R.string.saved, outputPath), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			// Constructing the handler is the whole report; the user sees no toast on failure.
			new ExceptionHandler(e, "SaveWarpError");
		}
	}

	@Override
	public void onBackPressed() {
		if (getIntent().getBooleanExtra("start_markimage_activity", false)) {
			startActivity(new Intent(this, MarkImageActivity.class));
		} else {
			startActivity(new Intent(this, SplashActivity.getHomeScreenClass(this)));
		}
		finish();
	}

	@Override
	protected int getPortraitLayout() {
		return R.layout.activity_choose_processing;
	}
}
