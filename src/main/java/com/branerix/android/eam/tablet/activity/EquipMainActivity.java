package com.branerix.android.eam.tablet.activity;

import android.os.Bundle;
import android.view.Menu;

import com.branerix.android.eam.tablet.R;
import com.branerix.android.eam.tablet.custom.PullToRefreshListView;
import com.branerix.android.eam.tablet.custom.listview_custom;
import com.branerix.android.eam.tablet.fragments.EquipFragment;
import com.branerix.android.eam.tablet.fragments.EquipListFragment;

/**
 * Equipment screen: the list pane and the record pane R.id.llRecordView. An intent.action.key
 * extra filters the list.
 */
public class EquipMainActivity extends EAMBaseActivity {
	/** Set when the search closes, so that the open equipment is looked up in the new list. */
	public boolean bSearchItemCollapsed = false;
	/** Set by an empty answer, so that the record pane gets a blank equipment. */
	public boolean bGetEquipDef = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equip_main);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.llRecordView, new EquipFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.equip_main, menu);
		setupSearch(menu.findItem(R.id.action_search));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onSearch(String searchText) {
		EquipListFragment listFragment = (EquipListFragment) getFragmentManager()
				.findFragmentByTag("fragEquipList");
		bSearchItemCollapsed = searchText == null;
		listFragment.searchTxt = searchText;
		listFragment.clearEquipList();
		listFragment.GetEquipList();
	}

	private listview_custom getEquipList() {
		return ((PullToRefreshListView) findViewById(R.id.lvEquipList)).getRefreshableView();
	}

	/** Index of the selected equipment in the list, or -1. */
	public int getEquipListIndx() {
		return getEquipList().getList_sel_indx();
	}

	public int getEquipListIndxwNum(String equipmentCode) {
		return getEquipList().getRowIndex("OBJ_CODE", equipmentCode);
	}
}
