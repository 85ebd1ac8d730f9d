package com.branerix.android.eam.tablet.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.tablet.R;
import com.branerix.android.eam.tablet.custom.PullToRefreshListView;
import com.branerix.android.eam.tablet.custom.listview_custom;
import com.branerix.android.eam.tablet.fragments.WOFragment;
import com.branerix.android.eam.tablet.fragments.WOListFragment;
import com.branerix.android.eam.tablet.fragments.WOMapFrgment;

/** Work orders screen: the list pane and the record pane R.id.llRecordView. */
public class WOMainActivity extends EAMBaseActivity {
	/** Set to have the next list answer put a blank work order in the record pane. */
	public boolean bgetWODef = false;
	/** True while the map is in the record pane. */
	public boolean bmapClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wo_main);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.llRecordView, new WOFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.wo_main, menu);
		setupSearch(menu.findItem(R.id.action_search));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_map).setVisible(!bmapClicked);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_map) {
			bmapClicked = true;
			getFragmentManager().beginTransaction().replace(R.id.llRecordView, new WOMapFrgment()).commit();
			invalidateOptionsMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSearch(String searchText) {
		WOListFragment listFragment = (WOListFragment) getFragmentManager().findFragmentByTag("fragWOList");
		listFragment.searchTxt = searchText;
		listFragment.refreshList();
	}

	private listview_custom getWOList() {
		return ((PullToRefreshListView) findViewById(R.id.lvWOList)).getRefreshableView();
	}

	/** Index of the selected work order in the list, or -1. */
	public int getWOListIndx() {
		return getWOList().getList_sel_indx();
	}

	public int getWOListIndxwNum(String woNumber) {
		return getWOList().getRowIndex("EVT_CODE", woNumber);
	}

	public GridData getWorkOrderGrdData() {
		return getWOList().gridData;
	}

	/** Selects the work order with this number in the list. */
	public void refreshWOlist(String woNumber) {
		getWOList().setList_sel_indx(getWOListIndxwNum(woNumber));
		getWOList().refreshList();
	}

	/** Puts a work order pane showing the session's work order back into the record pane. */
	public void showWorkOrder() {
		getFragmentManager().beginTransaction().replace(R.id.llRecordView, new WOFragment()).commit();
	}
}
