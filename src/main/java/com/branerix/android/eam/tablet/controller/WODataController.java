package com.branerix.android.eam.tablet.controller;

import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.tablet.Utility;

/** Loads pages of work orders for the observer's GetWOList, faults to its Failure. */
public class WODataController extends DataController {
	/** Coordinates picked for a new work order, used when it is added to the list. */
	public static Double mEvt_XCoordinate, mEvt_YCoordinate;
	private String mAssignedTo = "";

	public void getWOList(String searchText) {
		refreshWOList(searchText, mAssignedTo);
	}

	/** Loads the next page of the work orders assigned to that person; blank: everyone's. */
	public void refreshWOList(String searchText, String assignedTo) {
		mAssignedTo = assignedTo;
		loadPage("GetWOList", "workorders", searchText, "assignedto", assignedTo);
	}

	public boolean isWOListByAssignedTo() {
		return !GenericUtility.isStringBlank(mAssignedTo);
	}

	/** Fills the session's work order from the grid; the position counts the list's header row. */
	public void setModel(GridData grid, int position) {
		int row = position - 1;
		R5EVENTS event = new R5EVENTS();
		event.EVT_CODE = grid.getFieldAsString("EVT_CODE", row);
		event.EVT_DESC = grid.getFieldAsString("EVT_DESC", row);
		event.EVT_OBJECT = grid.getFieldAsString("EVT_OBJECT", row);
		event.EVT_OBJECT_ORG = grid.getFieldAsString("EVT_OBJECT_ORG", row);
		event.EVT_RSTATUS = grid.getFieldAsString("EVT_RSTATUS", row);
		event.EVT_PRIORITY = grid.getFieldAsString("EVT_PRIORITY", row);
		event.EVT_JOBTYPE = grid.getFieldAsString("EVT_JOBTYPE", row);
		event.EVT_ADDRESS = grid.getFieldAsString("EVT_ADDRESS", row);
		event.EVT_LATITUDE = toDouble(grid.getFieldAsString("EVT_LATITUDE", row));
		event.EVT_LONGITUDE = toDouble(grid.getFieldAsString("EVT_LONGITUDE", row));
		Utility.getSession().setR5Events(event);
	}
}
