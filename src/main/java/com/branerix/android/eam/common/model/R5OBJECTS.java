/*
 * Holds one equipment's fields, filled from a list row by EquipDataController.setModel; the two
 * coordinates are null when the row leaves them blank.
 */
package com.branerix.android.eam.common.model;

/** An equipment record. */
public class R5OBJECTS {
	public String OBJ_CODE;
	public String OBJ_ORG;
	public String OBJ_MRC;
	public String OBJ_OBRTYPE;
	public String OBJ_DESC;
	public String OBJ_STATUS_DESC;
	public Double OBJ_XCOORDINATE;
	public Double OBJ_YCOORDINATE;
}
