package com.branerix.android.eam.tablet.fragments;

/** Record pane: the work order's planned parts. */
public class PlannedPartsFragment extends EAMBaseFragment {
	public String woNum;
	public String woEquipment;
	public String woEquipmentOrg;
}
