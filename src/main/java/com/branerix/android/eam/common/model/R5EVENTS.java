/*
 * Holds one work order's fields, filled from a list row by WODataController.setModel and kept in
 * the Session; the coordinates are null when the row leaves them blank.
 */
package com.branerix.android.eam.common.model;

/** A work order record. */
public class R5EVENTS {
	public String EVT_CODE;
	public String EVT_DESC;
	public String EVT_OBJECT;
	public String EVT_OBJECT_ORG;
	public String EVT_RSTATUS;
	public String EVT_PRIORITY;
	public String EVT_JOBTYPE;
	public String EVT_ADDRESS;
	public Double EVT_LATITUDE;
	public Double EVT_LONGITUDE;
}
