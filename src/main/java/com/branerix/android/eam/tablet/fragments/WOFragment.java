/*
 * Shows the session's R5EVENTS work order as a code and a description in the record_pane layout.
 * The labels are re-read from the session once the view exists, on each row the list pane sends
 * (whose contents are ignored), and after getWorkOrderDef swaps in a blank work order.
 */
package com.branerix.android.eam.tablet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.tablet.R;
import com.branerix.android.eam.tablet.Utility;

/** Record pane of the work orders screen: the session's work order. */
public class WOFragment extends EAMBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.record_pane, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getView() is null before onCreateView returns, so the labels can be filled no earlier
		// than here.
		getWorkOrder();
	}

	@Override
	public void sendDataRVFrgmnt(String[] rvFrgmntData) {
		getWorkOrder();
	}

	/** Starts a new, blank work order. */
	public void getWorkOrderDef() {
		Utility.getSession().setR5Events(new R5EVENTS());
		getWorkOrder();
	}

	/** Shows the session's work order. */
	public void getWorkOrder() {
		R5EVENTS event = Utility.getSession().getR5Events();
		GenericUtility.setLableText(getView(), R.id.tvRecordCode, GenericUtility.getstrfromstrField(event.EVT_CODE));
		GenericUtility.setLableText(getView(), R.id.tvRecordDesc, GenericUtility.getstrfromstrField(event.EVT_DESC));
	}
}
