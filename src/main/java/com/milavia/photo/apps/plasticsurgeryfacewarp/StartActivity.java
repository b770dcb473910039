/*
 * Relays launch to SplashActivity: it starts that screen and finishes at once, so it never shows
 * and back from the splash screen does not return here.
 */
package com.milavia.photo.apps.plasticsurgeryfacewarp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zentenia.app_photoeditor.SplashActivity;

public class StartActivity extends Activity {
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        Intent intent = new Intent(this, SplashActivity.class);
	        startActivity(intent);
	        finish();
	    }
}
