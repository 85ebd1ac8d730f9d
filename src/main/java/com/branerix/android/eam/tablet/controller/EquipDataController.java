package com.branerix.android.eam.tablet.controller;

import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.tablet.Utility;

/** Loads pages of equipment for the observer's ShowEquipList, faults included. */
public class EquipDataController extends DataController {
	private String mEquipmentFilter = "";

	/** Comma-separated equipment codes; only those are listed. */
	public void setEquipmentListFilter(String equipmentFilter) {
		mEquipmentFilter = equipmentFilter;
	}

	public void getEquipList(String searchText) {
		loadPage("ShowEquipList", "equipment", searchText, "filter", mEquipmentFilter);
	}

	public void refreshEquipList(String searchText) {
		getEquipList(searchText);
	}

	@Override
	protected String faultMethod() {
		return "ShowEquipList";
	}

	/** Fills the session's equipment from the grid; the position counts the list's header row. */
	public void setModel(GridData grid, int position) {
		int row = position - 1;
		R5OBJECTS equipment = new R5OBJECTS();
		equipment.OBJ_CODE = grid.getFieldAsString("OBJ_CODE", row);
		equipment.OBJ_ORG = grid.getFieldAsString("OBJ_ORG", row);
		equipment.OBJ_MRC = grid.getFieldAsString("OBJ_MRC", row);
		equipment.OBJ_OBRTYPE = grid.getFieldAsString("OBJ_OBRTYPE", row);
		equipment.OBJ_DESC = grid.getFieldAsString("OBJ_DESC", row);
		equipment.OBJ_STATUS_DESC = grid.getFieldAsString("OBJ_STATUS_DESC", row);
		equipment.OBJ_XCOORDINATE = toDouble(grid.getFieldAsString("OBJ_XCOORDINATE", row));
		equipment.OBJ_YCOORDINATE = toDouble(grid.getFieldAsString("OBJ_YCOORDINATE", row));
		Utility.getSession().setR5objects(equipment);
	}
}
