package com.branerix.android.eam.common.utils;

public class GlobalInfo {
	/** The stored value of a global property, such as the password. */
	public static String getEncGlobalInfoProperty(String name) {
		return GenericUtility.getSetting(name);
	}
}
