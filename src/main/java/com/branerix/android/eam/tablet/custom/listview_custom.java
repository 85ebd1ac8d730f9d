package com.branerix.android.eam.tablet.custom;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.Arrays;
import java.util.List;

/** A list of grid rows with a "More" button at its foot and one selected row. */
public class listview_custom extends ListView {
	/** The rows loaded so far; the adapter holds its fieldValues. */
	public GridData gridData;
	private int mListSelIndx = -1;
	private final Button mBtnMore;

	public listview_custom(Context context) {
		super(context);
		mBtnMore = new Button(context);
		mBtnMore.setText(GenericUtility.getString("More"));
		addFooterView(mBtnMore);
		setBtnVisibility(false);
	}

	/** Appends a page to the rows that the adapter already holds; the first page becomes the grid. */
	public void setGridData(GridData page) {
		if (gridData == null) {
			gridData = page;
		} else {
			gridData.fieldValues.addAll(page.fieldValues);
			gridData.moreData = page.moreData;
		}
	}

	public List<String[]> getList() {
		return gridData == null ? null : gridData.fieldValues;
	}

	/** Redraws the rows after they changed. */
	public void refreshList() {
		if (getAdapter() != null) {
			((BaseAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		}
	}

	/** Index of the selected row in getList(), or -1 for none. */
	public int getList_sel_indx() {
		return mListSelIndx;
	}

	public void setList_sel_indx(int listSelIndx) {
		mListSelIndx = listSelIndx;
	}

	public int getPosOfFieldinList(String field) {
		return Arrays.asList(gridData.fieldName).indexOf(field);
	}

	/** Index of the first row whose field holds the value, or -1. */
	public int getRowIndex(String field, String value) {
		for (int row = 0; getList() != null && row < getList().size(); row++) {
			if (value.equals(getList().get(row)[getPosOfFieldinList(field)])) {
				return row;
			}
		}
		return -1;
	}

	public Button getBtn() {
		return mBtnMore;
	}

	public void setBtnVisibility(boolean visible) {
		mBtnMore.setVisibility(visible ? VISIBLE : GONE);
	}
}
