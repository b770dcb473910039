/*
 * Reports through construction alone; the instance keeps nothing. String.valueOf turns a null
 * message into the text "null", so neither the log nor Flurry receives a null message.
 */
package com.zentenia.lib;

import android.util.Log;

import com.flurry.android.FlurryAgent;

/**
 * Constructing one reports a caught error under the given name to the log and to Flurry.
 */
public class ExceptionHandler {

	public ExceptionHandler(Throwable throwable, String name) {
		Log.e(name, String.valueOf(throwable.getMessage()), throwable);
		FlurryAgent.onError(name, String.valueOf(throwable.getMessage()), throwable);
	}
}
