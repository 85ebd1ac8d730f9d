package com.branerix.android.eam.common.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.branerix.android.eam.tablet.Utility;

import java.util.Collections;

public class GenericUtility {
	/** Preference holding the fingerprints (SHA-256, Base64) of the server certificates that the user has accepted. */
	public static final String ACCEPTED_CERTIFICATES = "accepted_certificates";

	/** UI text. No translations ship, so it is the text itself. */
	public static String getString(String text) {
		return text;
	}

	public static boolean isStringBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isEmptyString(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isStringEqual(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}

	public static String getstrfromstrField(String text) {
		return text == null ? "" : text;
	}

	/**
	 * A setting: the value kept in the app's preferences, else the one shipped in
	 * res/values/settings.xml, else "".
	 */
	public static String getSetting(String name) {
		Context context = Utility.sharedContext;
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return PreferenceManager.getDefaultSharedPreferences(context).getString(name,
				id == 0 ? "" : context.getString(id));
	}

	public static String getInstallParameterValue(String name) {
		return getSetting(name);
	}

	public static SessionUser getSessionUser() {
		return new SessionUser();
	}

	public static boolean isAcceptedCertificate(String fingerprint) {
		return PreferenceManager.getDefaultSharedPreferences(Utility.sharedContext)
				.getStringSet(ACCEPTED_CERTIFICATES, Collections.<String>emptySet()).contains(fingerprint);
	}

	public static boolean isWOLocationSupported() {
		return enableFeatureForVersion("11.0");
	}

	/** True when the server version setting is the given version or a later one. */
	public static boolean enableFeatureForVersion(String version) {
		String[] server = getSetting("server_version").split("\\.");
		String[] wanted = version.split("\\.");
		for (int i = 0; i < Math.max(server.length, wanted.length); i++) {
			int serverPart = i < server.length ? Integer.parseInt(server[i]) : 0;
			int wantedPart = i < wanted.length ? Integer.parseInt(wanted[i]) : 0;
			if (serverPart != wantedPart) {
				return serverPart > wantedPart;
			}
		}
		return true;
	}

	public static void setLableText(View view, int id, String text) {
		((TextView) view.findViewById(id)).setText(getString(text));
	}
}
