/*
 * Keeps one interstitial in static state that every screen shares. loadBanner replaces the ad and
 * sets the show interval, and show counts calls against that interval. A call to show before
 * loadBanner, or before the ad has finished loading, does nothing and does not advance the count.
 */
package com.zentenia.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads one interstitial ad ahead of time and shows it on every showEvery-th call to show, or as
 * soon as it has loaded when the loader asks for that.
 */
public class Banner {

	private static InterstitialAd interstitialAd;
	private static int showEvery = 1;
	private static int showCalls = 0;

	/**
	 * When showWhenLoaded is true, the listener calls show as soon as the ad loads, and that call
	 * counts toward showEvery like any other call.
	 */
	public static void loadBanner(final Activity activity, int showEvery, String adUnitId, final boolean showWhenLoaded) {
		Banner.showEvery = showEvery;
		interstitialAd = new InterstitialAd(activity.getApplicationContext());
		interstitialAd.setAdUnitId(adUnitId);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (showWhenLoaded) {
					show(activity);
				}
			}
		});
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public static void show(Activity activity) {
		// Because && short-circuits, showCalls is incremented only once the ad is loaded. With
		// showEvery 3, only the third, sixth, and so on of those loaded calls show the ad.
		if (interstitialAd != null && interstitialAd.isLoaded() && ++showCalls % showEvery == 0) {
			interstitialAd.show();
		}
	}
}
