package com.branerix.android.eam.tablet.fragments;

/** Record pane: the work order's equipment. */
public class WOEquipmentFragment extends EAMBaseFragment {
	public String mWONumber;
}
