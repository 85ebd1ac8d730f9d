/*
 * Shows a list of R5LBSDATA rows, one line of text each, the user's name. The ArrayAdapter builds
 * and recycles the rows, and getView only replaces their text.
 */
package com.branerix.android.eam.tablet.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branerix.android.eam.common.model.R5LBSDATA;
import com.branerix.android.eam.tablet.activity.EAMBaseActivity;

import java.util.ArrayList;

/** Rows of a sub list, such as the users near a work order. */
public class BreadcrumbsSubListAdapter extends ArrayAdapter<R5LBSDATA> {
	public enum ListType {
		ListTypeUsersNearUser
	}

	/**
	 * The enum has one value, and getView never reads the type.
	 */
	public final ListType listType;

	public BreadcrumbsSubListAdapter(EAMBaseActivity activity, ArrayList<R5LBSDATA> data, ListType listType) {
		super(activity, android.R.layout.simple_list_item_1, android.R.id.text1, data);
		this.listType = listType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		// Overwrites the text that ArrayAdapter put there from the item's toString.
		row.setText(getItem(position).LBS_USER);
		return row;
	}
}
