package com.branerix.android.eam.tablet.fragments;

/** Record pane: parts issued to and returned from the work order. */
public class IssueReturnFragment extends EAMBaseFragment {
	public String woNum;
	public String woEquipment;
	public String woEquipmentOrg;
}
