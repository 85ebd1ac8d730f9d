package com.branerix.android.eam.tablet.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;

import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.tablet.controller.DataController;

/** Base of the app's panes. */
public class EAMBaseFragment extends Fragment {
	/** Its answers reach this pane's methods of the same names. */
	public DataController mDataController;

	/** Shows the row picked in the list pane; panes that show records override it. */
	public void sendDataRVFrgmnt(String[] rvFrgmntData) {
	}

	/** Asks whether the unsaved changes may be dropped: YES calls onDialogYESClick, NO onDialogNOClick. */
	public void showRecordChangeAlertDialog() {
		new AlertDialog.Builder(getActivity())
				.setMessage(GenericUtility.getString("The record has unsaved changes. Discard them?"))
				.setPositiveButton(GenericUtility.getString("YES"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onDialogYESClick();
					}
				})
				.setNegativeButton(GenericUtility.getString("NO"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onDialogNOClick();
					}
				}).show();
	}

	public void onDialogYESClick() {
	}

	public void onDialogNOClick() {
	}
}
