/*
 * Subclasses supply only getPortraitLayout. onCreate starts a Flurry session with the key from
 * resources, then calls setContentView with the layout for the current orientation. A subclass can
 * therefore call findViewById right after super.onCreate.
 */
package com.zentenia.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.milavia.photo.apps.plasticsurgeryfacewarp.R;

/**
 * Sets the layout for the current orientation and starts the Flurry session of every screen
 * that extends it.
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Flurry session starts before the layout is set, so it covers every screen that
		// extends this class, whatever its layout.
		new FlurryAgent.Builder().build(this, getFlurryKey());
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(getLandscapeLayout());
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(getPortraitLayout());
		} else {
			// Orientations other than landscape or portrait fall back to getRootLayout, which by
			// default is also the portrait layout.
			setContentView(getRootLayout());
		}
	}

	protected abstract int getPortraitLayout();

	/** A screen without a layout of its own for landscape keeps its portrait one. */
	protected int getLandscapeLayout() {
		return getPortraitLayout();
	}

	protected int getRootLayout() {
		return getPortraitLayout();
	}

	protected String getFlurryKey() {
		return getString(R.string.flurryApiKey);
	}

	protected boolean isFullVersion() {
		// Any package name that contains "full" counts, for example one that ends in ".full".
		return getPackageName().contains("full");
	}
}
