/*
 * Draws the work order list's rows from the String[] rows of a page, looking up each column
 * through the list view's field positions. The second line drops the person column when
 * isWOListByAssignedTo is set, and the row at the list's selected index is highlighted.
 */
package com.branerix.android.eam.tablet.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branerix.android.eam.tablet.R;
import com.branerix.android.eam.tablet.activity.WOMainActivity;
import com.branerix.android.eam.tablet.custom.listview_custom;

import java.util.List;

/** Rows of the work order list, the selected one highlighted. */
public class WOListAdapter extends ArrayAdapter<String[]> {
	/** The list holds one person's work orders, so the person is not shown. */
	public boolean isWOListByAssignedTo = false;

	public WOListAdapter(WOMainActivity activity, List<String[]> workOrders) {
		super(activity, android.R.layout.simple_list_item_2, android.R.id.text1, workOrders);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		listview_custom list = (listview_custom) parent;
		// The first line reads "code - description". The second line reads the equipment followed
		// by " - " and the person, or the equipment alone when the list is filtered by one person.
		String[] workOrder = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(workOrder[list.getPosOfFieldinList("EVT_CODE")]
				+ " - " + workOrder[list.getPosOfFieldinList("EVT_DESC")]);
		((TextView) row.findViewById(android.R.id.text2)).setText(workOrder[list.getPosOfFieldinList("EVT_OBJECT")]
				+ (isWOListByAssignedTo ? "" : " - " + workOrder[list.getPosOfFieldinList("EVT_PERSON")]));
		// Every row sets its background, because a recycled row would otherwise keep the highlight
		// of the row it last showed.
		row.setBackgroundColor(position == list.getList_sel_indx()
				? getContext().getResources().getColor(R.color.row_selected) : Color.TRANSPARENT);
		return row;
	}
}
