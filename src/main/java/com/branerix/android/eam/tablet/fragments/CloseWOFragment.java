package com.branerix.android.eam.tablet.fragments;

/** Record pane: closing the work order. */
public class CloseWOFragment extends EAMBaseFragment {
}
