package com.branerix.android.eam.tablet.fragments;

/** Record pane: the documents of a work order or an equipment. */
public class DocumentsFragment extends EAMBaseFragment {
	public String mWONum;
	public String mEquipNum;
	public String mEquipOrg;
	public String mEquipDepartment;
}
