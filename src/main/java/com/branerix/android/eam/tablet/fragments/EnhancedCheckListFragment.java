package com.branerix.android.eam.tablet.fragments;

/** Record pane: the work order's checklist. */
public class EnhancedCheckListFragment extends EAMBaseFragment {
}
