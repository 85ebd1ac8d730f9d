/*
 * Draws the equipment list's rows from the String[] rows of a page. Each column is found through
 * the list view's field positions, so the row arrays must follow the grid's field names. The row
 * at the list's selected index gets the highlight colour.
 */
package com.branerix.android.eam.tablet.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branerix.android.eam.tablet.R;
import com.branerix.android.eam.tablet.activity.EquipMainActivity;
import com.branerix.android.eam.tablet.custom.listview_custom;

import java.util.List;

/** Rows of the equipment list, the selected one highlighted. */
public class EquipListAdapter extends ArrayAdapter<String[]> {

	public EquipListAdapter(EquipMainActivity activity, List<String[]> equipment) {
		super(activity, android.R.layout.simple_list_item_2, android.R.id.text1, equipment);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// The adapter only works inside a listview_custom, which knows the column positions and
		// the selected index.
		listview_custom list = (listview_custom) parent;
		String[] equipment = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(equipment[list.getPosOfFieldinList("OBJ_CODE")]
				+ " - " + equipment[list.getPosOfFieldinList("OBJ_DESC")]);
		((TextView) row.findViewById(android.R.id.text2)).setText(equipment[list.getPosOfFieldinList("OBJ_STATUS_DESC")]
				+ " - " + equipment[list.getPosOfFieldinList("OBJ_MRC")]);
		// Recycled rows keep their last colour, so every row sets its background; with index 2
		// selected, only position 2 is coloured and the rest turn transparent.
		row.setBackgroundColor(position == list.getList_sel_indx()
				? getContext().getResources().getColor(R.color.row_selected) : Color.TRANSPARENT);
		return row;
	}
}
