package com.branerix.android.eam.tablet.fragments;

/** Record pane: the equipment's comments. */
public class EquipmentCommentsFragment extends EAMBaseFragment {
}
