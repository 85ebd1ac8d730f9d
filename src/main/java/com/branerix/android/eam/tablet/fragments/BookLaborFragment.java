package com.branerix.android.eam.tablet.fragments;

/** Record pane: labor booked on the work order. */
public class BookLaborFragment extends EAMBaseFragment {
	public String woNum;
	public String startdate;
	public String enddate;
	public String actselected;
	public boolean stopActivitySelected;
}
