/*
 * Builds its view in code as a centred 32sp TextView with the app name. It posts one Runnable to
 * the main thread that, after SPLASH_DELAY ms, starts the home screen and finishes, so back never
 * returns to the splash.
 */
package com.zentenia.app_photoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.milavia.photo.apps.plasticsurgeryfacewarp.R;

/**
 * Shows the app's name for SPLASH_DELAY ms, then opens the home screen.
 */
public class SplashActivity extends Activity {

	public static final int SPLASH_DELAY = 1500;

	/**
	 * context is unused. The other screens route home through this method, so it is the one place
	 * that decides which class the home screen is.
	 */
	public static Class<?> getHomeScreenClass(Context context) {
		return HomeScreenActivity.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		name.setText(R.string.app_name);
		name.setTextSize(32);
		name.setGravity(Gravity.CENTER);
		setContentView(name);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, getHomeScreenClass(SplashActivity.this)));
				finish();
			}
		}, SPLASH_DELAY);
	}
}
