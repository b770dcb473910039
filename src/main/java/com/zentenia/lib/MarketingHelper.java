/*
 * Decides the free trial from the install time alone, with no stored state.
 */
package com.zentenia.lib;

import android.content.Context;
import android.content.pm.PackageManager;

public class MarketingHelper {

	public static final int TRIAL_PERIOD_DAYS = 3;

	/**
	 * True for TRIAL_PERIOD_DAYS days from the first install time that the package manager
	 * reports.
	 */
	public static boolean isTrialPeriod(Context context) {
		try {
			long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
			// The 24L literal keeps the product in long arithmetic; 3 days come to 259,200,000 ms.
			return System.currentTimeMillis() - installed < TRIAL_PERIOD_DAYS * 24L * 60 * 60 * 1000;
		} catch (PackageManager.NameNotFoundException e) {
			// A package the manager can't find counts as outside the trial.
			return false;
		}
	}
}
