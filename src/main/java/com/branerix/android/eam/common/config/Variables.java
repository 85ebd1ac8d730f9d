package com.branerix.android.eam.common.config;

/** Values shared by the screens while the app runs. */
public class Variables {
	/** The device's Android id, set when the first screen starts. */
	public static String DEVICE_ID = "";
	/** 1-based record position of the next page of work orders or equipment. */
	public static int REC_POS_WO_EQUIP = 0;
}
