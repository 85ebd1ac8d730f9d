package com.branerix.android.eam.tablet.fragments;

/** Record pane: the equipment's structure. */
public class EquipStructureFragment extends EAMBaseFragment {
	public String equipmentCode;
	public String equipmentOrg;
	public String equipmentRType;
}
