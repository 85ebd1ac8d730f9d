package com.branerix.android.eam.common.model;

/** A user's last known location. */
public class R5LBSDATA {
	public String LBS_USER;
	public Double LBS_LATITUDE;
	public Double LBS_LONGITUDE;
}
