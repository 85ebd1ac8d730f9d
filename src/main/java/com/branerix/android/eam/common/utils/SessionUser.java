package com.branerix.android.eam.common.utils;

/** The signed-in user's server and account, from the settings. */
public class SessionUser {
	public String getServerURL() {
		return GenericUtility.getSetting("server_url");
	}

	public String getTenant() {
		return GenericUtility.getSetting("tenant");
	}

	public String getExternUser() {
		return GenericUtility.getSetting("user");
	}

	public String getLoginOrg() {
		return GenericUtility.getSetting("organization");
	}
}
