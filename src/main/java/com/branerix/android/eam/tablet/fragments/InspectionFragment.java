package com.branerix.android.eam.tablet.fragments;

/** Record pane: the work order's inspections. */
public class InspectionFragment extends EAMBaseFragment {
	public String WONumber;
}
