package com.branerix.android.eam.tablet.fragments;

/** Record pane: the work order's comments. */
public class CommentsFragment extends EAMBaseFragment {
}
