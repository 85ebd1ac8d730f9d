package com.branerix.android.eam.common.config;

/** Screen state flags shared by the list and record panes. */
public class Flags {
	public static boolean EQUIP_EDIT = false;
	public static boolean isAddMode = false;
	public static boolean EQUIP_ENAB_MENU = false;
	public static boolean WO_EDIT = false;
	public static boolean WO_ENAB_MENU = false;
	public static boolean WR = false;
	public static boolean WO_CLOSE = false;
}
