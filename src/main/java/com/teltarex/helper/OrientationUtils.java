/*
 * Static helpers that set an activity's requested orientation to landscape, portrait or
 * unspecified, the last letting the system choose again; the private constructor stops instances
 * being created.
 */
package com.teltarex.helper;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class OrientationUtils {

	private OrientationUtils() {
	}

	public static void lockOrientationLandscape(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public static void lockOrientationPortrait(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static void unlockOrientation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

}
