/*
 * Stores the user's ad-consent choice in private SharedPreferences and shows the dialogs that
 * collect it or withdraw it. showConsentDialog reads the stored type first. If consent was already
 * given, fully or for non-personalized ads only, it asks for camera and storage permissions
 * straight away. Otherwise it shows a dialog whose buttons store a type and then run the caller's
 * runnable, and whose cancel resets the type and closes the activity. The EEA flag lives in a
 * separate preferences file.
 */
package com.zentenia.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.milavia.photo.apps.plasticsurgeryfacewarp.R;
import com.zentenia.app_photoeditor.HomeScreenActivity;

public class Consent {
	
	public static final int CONSENT_TYPE_NOT_ACCEPTED = 0;
	public static final int CONSENT_TYPE_ACCEPTED = 1;
	public static final int CONSENT_TYPE_ACCEPTED_ONLY_NPA = 2;
	
	
	/**
	 * With nothing stored this returns CONSENT_TYPE_NOT_ACCEPTED, so a fresh install always
	 * reaches the dialog in showConsentDialog.
	 */
	public static final int getConsentType(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
		return sharedPreferences.getInt("consent_type", CONSENT_TYPE_NOT_ACCEPTED);
		
	}
	
	/**
	 * commit writes synchronously, so the new type is saved before the button handlers below run
	 * the caller's runnable or finish the activity.
	 */
	public static final void setConsentType(Context context, int consentType) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("consent_type", consentType);
		editor.commit();
	}
	
	/**
	 * Kept in its own "consent_eea" file and reads true when it has never been set.
	 */
	public static final boolean isConsentEEA(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("consent_eea", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("consent_eea", true);
		
	}
	
	public static final void setConsentEEA(Context context, boolean consentEEA) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("consent_eea", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("consent_eea", consentEEA);
		editor.commit();
	}
	
	public static void showConsentDialog(final Activity activity, final Runnable askPermissionRunnable) {
			int consentType = getConsentType(activity);
			// Both accepted types skip the dialog; on this path the caller's runnable is not run,
			// and permissions are requested with code 10 instead.
			if(consentType == CONSENT_TYPE_ACCEPTED || consentType == CONSENT_TYPE_ACCEPTED_ONLY_NPA) {
				String[] permissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				PermissionUtils.askPermission(activity, permissions, 10, null);
				return;
			}
		
			final Dialog dialog = new Dialog(activity);
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.consent_bg);
			// requestWindowFeature has to come before setContentView, or the window already has
			// its title area.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Only touches outside are ignored; the back key still cancels and reaches the cancel
			// listener below.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.consent_dialog);
			TextView tvConsent = (TextView) dialog.findViewById(R.id.tvConsent);
			tvConsent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("Privacy Policy");
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url))));
				}
			});
			View btnConsentYes = dialog.findViewById(R.id.btnConsentYes);
			btnConsentYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Consent is stored before the runnable runs, so anything it does sees the new
					// type.
					setConsentType(activity, CONSENT_TYPE_ACCEPTED);
					askPermissionRunnable.run();
					dialog.dismiss();
				}
			});
			View btnConsentNo = dialog.findViewById(R.id.tvConsentNo);
			btnConsentNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Declining still lets the app proceed, but records consent for
					// non-personalized ads only.
					setConsentType(activity, CONSENT_TYPE_ACCEPTED_ONLY_NPA);
					askPermissionRunnable.run();
					dialog.dismiss();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Closing without choosing leaves the type unaccepted and finishes the
					// activity, so the screen cannot be used without an answer.
					setConsentType(activity, CONSENT_TYPE_NOT_ACCEPTED);
					activity.finish();
				}
			});
			dialog.show();
	}
	
	public static void showWithdrawConsentDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.consent_bg);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.consent_dialog2);
		
		dialog.findViewById(R.id.buttonYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting to not-accepted makes a later showConsentDialog call show the dialog
				// again; the home screen is started before this activity finishes.
				setConsentType(activity, CONSENT_TYPE_NOT_ACCEPTED);
				activity.startActivity(new Intent(activity, HomeScreenActivity.class));
				activity.finish();
			}
		});
		dialog.findViewById(R.id.buttonNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the stored consent as it was.
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

}
