/*
 * Uses a listview_custom as the refreshable view, with the inherited loading header as its first,
 * non-selectable row.
 */
package com.branerix.android.eam.tablet.custom;

import android.content.Context;
import android.util.AttributeSet;

/** A pull-to-refresh list of grid rows; its loading header is the list's header row. */
public class PullToRefreshListView extends PullToRefreshBase<listview_custom> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected listview_custom createRefreshableView(Context context, AttributeSet attrs) {
		// This runs inside the base constructor, after mLoadingHeader has been created but before
		// any field of this class is set.
		listview_custom list = new listview_custom(context);
		list.addHeaderView(mLoadingHeader, null, false);
		return list;
	}

	@Override
	protected boolean isReadyForPull() {
		listview_custom list = getRefreshableView();
		// Position 0 is the header row, so a pull counts only when that row is fully in view or
		// the list is empty.
		return list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
	}
}
