package com.branerix.android.eam.tablet.fragments;

/** Record pane: the equipment's history. */
public class EquipHistoryFragment extends EAMBaseFragment {
}
