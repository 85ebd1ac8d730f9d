/*
 * Shows the session's R5OBJECTS as a code and a description in the record_pane layout. The labels
 * are refilled once the view exists, whenever the list pane sends a row, and after
 * getEquipmentDefault puts a blank equipment in the session. The row data itself is never read.
 */
package com.branerix.android.eam.tablet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.tablet.R;
import com.branerix.android.eam.tablet.Utility;

/** Record pane of the equipment screen: the session's equipment. */
public class EquipFragment extends EAMBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.record_pane, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// setHeader finds its labels through getView(), which returns null until onCreateView has
		// returned, so this is the earliest point where the labels can be filled.
		setHeader();
	}

	@Override
	public void sendDataRVFrgmnt(String[] rvFrgmntData) {
		setHeader();
	}

	/** Starts a new, blank equipment. */
	public void getEquipmentDefault() {
		Utility.getSession().setR5objects(new R5OBJECTS());
		setHeader();
	}

	/** Shows the session's equipment. */
	public void setHeader() {
		R5OBJECTS equipment = Utility.getSession().getR5objects();
		GenericUtility.setLableText(getView(), R.id.tvRecordCode, GenericUtility.getstrfromstrField(equipment.OBJ_CODE));
		GenericUtility.setLableText(getView(), R.id.tvRecordDesc, GenericUtility.getstrfromstrField(equipment.OBJ_DESC));
	}
}
