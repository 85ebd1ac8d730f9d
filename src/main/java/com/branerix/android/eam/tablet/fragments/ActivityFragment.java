package com.branerix.android.eam.tablet.fragments;

import com.branerix.android.eam.tablet.activity.WOMainActivity;

/** Record pane: the work order's activities. */
public class ActivityFragment extends EAMBaseFragment {
	public WOMainActivity observer;
}
