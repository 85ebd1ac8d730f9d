package com.branerix.android.eam.tablet.fragments;

/** Record pane: the work order's additional costs. */
public class AdditionalCostFragment extends EAMBaseFragment {
	public String woNum;
}
