package com.branerix.android.eam.tablet.controller;

import java.util.HashMap;

/** An answer handed to a controller's observer, its values by name. */
public class NotificationData {
	public final HashMap<String, Object> userInfo = new HashMap<String, Object>();

	public NotificationData() {
	}

	public NotificationData(String key, Object value) {
		userInfo.put(key, value);
	}
}
