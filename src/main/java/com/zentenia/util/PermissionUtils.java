/*
 * Filters the list down to the permissions not yet granted and requests only those, in a single
 * call. The system dialog is never raised for a permission that is already held, and it is not
 * raised at all when every permission is held.
 */
package com.zentenia.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

	/**
	 * Requests, with requestCode, those of the permissions that are not granted yet. When all are
	 * granted already, onGranted runs instead, if given.
	 */
	public static void askPermission(Activity activity, String[] permissions, int requestCode, Runnable onGranted) {
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (!missing.isEmpty()) {
			// The result arrives later in the activity's onRequestPermissionsResult under
			// requestCode, and onGranted does not run on this branch.
			activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
		} else if (onGranted != null) {
			onGranted.run();
		}
	}
}
