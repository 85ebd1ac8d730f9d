package com.branerix.android.eam.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.branerix.android.eam.tablet.activity.EAMBaseActivity;

public class Utility {
	public static Context sharedContext;
	/** The screen in front, set by it. */
	public static EAMBaseActivity currentActivity;
	private static final Session SESSION = new Session();

	public static Session getSession() {
		return SESSION;
	}

	/** True when Google Play services are installed on the device. */
	public static boolean googlePlayServiceAvailable(Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void showAlertBox(String text) {
		currentActivity.showAlertBox(text);
	}
}
