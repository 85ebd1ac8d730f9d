/*
 * Shows equipment records in a pull-to-refresh list and keeps the record pane beside it in step
 * with the selected row. On activity creation it builds an EquipDataController with this fragment
 * as observer, applies any filter from the launching intent and requests the first page; replies
 * arrive through ShowEquipList. A row tap stores the row as the controller's model, then either
 * passes the row to the current record pane or swaps in a new fragment of the same kind. The
 * paging position in Variables.REC_POS_WO_EQUIP, the Flags values and the session record are
 * shared with other screens.
 */
package com.branerix.android.eam.tablet.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.tablet.R;
import com.branerix.android.eam.tablet.Utility;
import com.branerix.android.eam.tablet.activity.EquipMainActivity;
import com.branerix.android.eam.tablet.adapter.EquipListAdapter;
import com.branerix.android.eam.tablet.controller.EquipDataController;
import com.branerix.android.eam.tablet.controller.NotificationData;
import com.branerix.android.eam.tablet.custom.PullToRefreshBase;
import com.branerix.android.eam.tablet.custom.PullToRefreshListView;
import com.branerix.android.eam.tablet.custom.listview_custom;

public class EquipListFragment extends EAMBaseFragment {

	private PullToRefreshListView equippulltoRefreshList;
	public String searchTxt = null;
	/**
	 * Position of the last tapped row in list-view terms, or -1 when none; ShowEquipList replays a
	 * click on it after a reload.
	 */
	private int selectedIndex = -1;
	/**
	 * Time of the last accepted tap. It is null before any tap and after a YES answer, so the
	 * duplicate-click check cannot match then.
	 */
	private Long mLastClickTime = null;
	/**
	 * Chooses whether refrshEquiplist(R5OBJECTS) deletes the selected row instead of updating it.
	 */
	public Boolean isDeleteMode = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.equip_item_list, container,
				false);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every other method casts mDataController to EquipDataController, so they rely on this
		// assignment having run first; the observer link routes controller replies back to this
		// fragment.
		mDataController = new EquipDataController();
		mDataController.observer = this;
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			// A blank or absent filter value leaves the controller's filter untouched.
			String sEquipFilter = extras
					.getString("intent.action.key");
			if (!GenericUtility.isStringBlank(sEquipFilter)) {
				EquipDataController mEquipData = (EquipDataController) mDataController;
				mEquipData.setEquipmentListFilter(sEquipFilter);
			}
		}
		// Fetch the Equipment List on load
		GetEquipList();
		setControlEvents();
	}

	// This method used to set all UI controls event for EquipListFragment
	private void setControlEvents() {

		// Get the ListView and wire the listener
		equippulltoRefreshList = (PullToRefreshListView) this.getView()
				.findViewById(R.id.lvEquipList);
		listview_custom list = equippulltoRefreshList
				.getRefreshableView();

		equippulltoRefreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<listview_custom>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<listview_custom> refreshView) {
						// The label shows an abbreviated date and time of this pull, for example a
						// short month, day and clock time.
						String label = DateUtils.formatDateTime(
								Utility.sharedContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A pull discards the loaded rows and restarts paging at record 1, then
						// reloads with the current search text.
						clearEquipList();
						Variables.REC_POS_WO_EQUIP = 1;
						EquipDataController mEquipData = (EquipDataController) mDataController;
						mEquipData.refreshEquipList(searchTxt);
					}
				});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long elmntId) {

				// Ignore repeated clicks on the same row within one second
				if (mLastClickTime != null
						&& (SystemClock.elapsedRealtime() - mLastClickTime) < DateUtils.SECOND_IN_MILLIS
						&& selectedIndex == position) {
					Log.d("Dupilcate Cllcks", "Ignored duplicate clicks");
					return;
				}
				// Time and row are stored before the unsaved-changes check, so a YES answer later
				// replays this same row.
				mLastClickTime = SystemClock.elapsedRealtime();
				selectedIndex = position;

				// With unsaved changes the tap goes no further; the dialog's YES handler replays
				// it through refreshRecordView.
				if (Utility.getSession().isRecordChanged) {
					showRecordChangeAlertDialog();
				} else {
					Flags.EQUIP_EDIT = true;
					Flags.isAddMode = false;
					Flags.EQUIP_ENAB_MENU = true;
					FragmentManager fm = getFragmentManager();
					// Each list item is one row of column values as a string array.
					String[] strArry = (String[]) parent
							.getItemAtPosition(position);
					listview_custom list = (listview_custom) parent;
					// Position used to highlight the selected row
					list.setList_sel_indx(position - 1);

					EquipDataController mEquipData = (EquipDataController) mDataController;
					mEquipData.setModel(list.gridData, position);

					EAMBaseFragment rightFragment = (EAMBaseFragment) fm
							.findFragmentById(R.id.llRecordView);
					R5OBJECTS equipSess = Utility.getSession().getR5objects();
					// The pane type is found by matching text in its class name. Equipment and map
					// panes take the new row directly; every other listed pane is rebuilt.
					if (rightFragment.getClass().toString()
							.contains("EquipFragment")
							|| rightFragment.getClass().toString()
									.contains("EquipMapFragment")) {
						rightFragment.sendDataRVFrgmnt(strArry);
					} else {
						// A new instance of the same pane kind is made so it loads the newly
						// selected equipment; the documents pane gets its keys only when a session
						// record exists.
						EAMBaseFragment nextFrag = null;
						if (rightFragment.getClass().toString()
								.contains("EquipmentCommentsFragment")) {
							nextFrag = new EquipmentCommentsFragment();
						} else if (rightFragment.getClass().toString()
								.contains("DocumentsFragment")) {
							nextFrag = new DocumentsFragment();
							if (equipSess != null) {

								((DocumentsFragment) nextFrag).mEquipNum = equipSess.OBJ_CODE;
								((DocumentsFragment) nextFrag).mEquipOrg = equipSess.OBJ_ORG;
								((DocumentsFragment) nextFrag).mEquipDepartment = equipSess.OBJ_MRC;
							}

						} else if (rightFragment.getClass().toString()
								.contains("EquipStructureFragment")) {
							nextFrag = new EquipStructureFragment();
							((EquipStructureFragment) nextFrag).equipmentCode = equipSess.OBJ_CODE;
							((EquipStructureFragment) nextFrag).equipmentOrg = equipSess.OBJ_ORG;
							((EquipStructureFragment) nextFrag).equipmentRType = equipSess.OBJ_OBRTYPE;
						} else if (rightFragment.getClass().toString()
								.contains("EquipHistoryFragment")) {
							nextFrag = new EquipHistoryFragment();
						}
						// Removal and addition are two separate commits on the same container,
						// queued in that order.
						FragmentTransaction fmTrnsctnRmv = fm
								.beginTransaction();
						fmTrnsctnRmv.remove(rightFragment);
						fmTrnsctnRmv.commit();
						FragmentTransaction fmTrnsctnRep = fm
								.beginTransaction();
						fmTrnsctnRep.add(R.id.llRecordView, nextFrag);
						fmTrnsctnRep.commit();
					}
					// Redraws the rows so the new highlight shows.
					list.refreshList();
				}
			}
		});

		// The load-more button fetches with the current search text without resetting
		// Variables.REC_POS_WO_EQUIP, unlike a pull or clearEquipList.
		list.getBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EquipDataController mEquipData = (EquipDataController) mDataController;
				mEquipData.getEquipList(searchTxt);
			}
		});
	}

	// Call getEquipList method in EquipDataController
	public void GetEquipList() {
		// A position of 0 is treated as unset and becomes 1; any other value is kept so paging
		// continues from it.
		if (Variables.REC_POS_WO_EQUIP == 0) {
			Variables.REC_POS_WO_EQUIP = 1;
		}
		EquipDataController mEquipData = (EquipDataController) mDataController;
		mEquipData.getEquipList(searchTxt);
	}

	// Clears the rows of the Equipment List
	public void clearEquipList() {
		equippulltoRefreshList = (PullToRefreshListView) this.getView()
				.findViewById(R.id.lvEquipList);

		listview_custom list = equippulltoRefreshList
				.getRefreshableView();
		// Hides the load-more button and restarts paging before emptying the rows; a null row list
		// is skipped rather than cleared.
		list.setBtnVisibility(false);
		Variables.REC_POS_WO_EQUIP = 1;
		if (list.getList() != null) {
			list.getList().clear();
		}
		list.refreshList();
	}

	// Redraws the Equipment List
	public void refrshEquiplist() {
		equippulltoRefreshList = (PullToRefreshListView) this.getView()
				.findViewById(R.id.lvEquipList);

		listview_custom list = equippulltoRefreshList
				.getRefreshableView();
		list.refreshList();
	}

	// Updates, deletes or adds the given equipment in the list
	public void refrshEquiplist(R5OBJECTS equipment) {
		equippulltoRefreshList = (PullToRefreshListView) this.getView()
				.findViewById(R.id.lvEquipList);

		listview_custom list = equippulltoRefreshList
				.getRefreshableView();
		// -1 means no row is selected, so the saved equipment is new and is inserted at the top;
		// otherwise the selected row is updated, or removed in delete mode.
		Integer sel_rowIndx = list.getList_sel_indx();
		FragmentManager fm = getFragmentManager();
		EAMBaseFragment rightFragment = (EAMBaseFragment) fm
				.findFragmentById(R.id.llRecordView);

		if (sel_rowIndx != -1) {
			if (!isDeleteMode) {
				// Coordinates are written with six decimals, so 12.3456789 becomes "12.345679".
				list.getList()
						.get(sel_rowIndx)[list
						.getPosOfFieldinList("OBJ_XCOORDINATE")] = String
						.format("%.6f", equipment.OBJ_XCOORDINATE);
				list.getList()
						.get(sel_rowIndx)[list
						.getPosOfFieldinList("OBJ_YCOORDINATE")] = String
						.format("%.6f", equipment.OBJ_YCOORDINATE);
				list.getList().get(sel_rowIndx)[list
						.getPosOfFieldinList("OBJ_DESC")] = GenericUtility
						.getstrfromstrField(equipment.OBJ_DESC);
				list.getList().get(sel_rowIndx)[list
						.getPosOfFieldinList("OBJ_STATUS_DESC")] = GenericUtility
						.getstrfromstrField(equipment.OBJ_STATUS_DESC);
				list.getList().get(sel_rowIndx)[list
						.getPosOfFieldinList("OBJ_MRC")] = GenericUtility
						.getstrfromstrField(equipment.OBJ_MRC);
				// The edited row is written back into gridData so the grid model matches what the
				// list shows.
				list.gridData.updateRowInGrid(list.getList().get(sel_rowIndx),
						sel_rowIndx);
			} else {
				// After deletion, only a pane whose class is exactly EquipFragment is reset to
				// default values, and the soft keyboard is kept hidden.
				deleteEquipList();
				if (rightFragment.getClass().toString()
						.equals("class com.branerix.android.eam.tablet.fragments.EquipFragment")) {
					Flags.WO_EDIT = false;
					((EquipFragment) rightFragment).getEquipmentDefault();
					getActivity().getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			}
		} else {
			// The new row becomes row 0 and the selection; columns not set below stay null.
			list.setList_sel_indx(0);
			// The row is sized to the grid's column count, and each value is placed at its
			// column's position.
			String[] equipRowData = new String[list.gridData.fieldName.length];
			equipRowData[list.getPosOfFieldinList("OBJ_CODE")] = GenericUtility
					.getstrfromstrField(equipment.OBJ_CODE);
			equipRowData[list.getPosOfFieldinList("OBJ_DESC")] = GenericUtility
					.getstrfromstrField(equipment.OBJ_DESC);
			equipRowData[list.getPosOfFieldinList("OBJ_STATUS_DESC")] = GenericUtility
					.getstrfromstrField(equipment.OBJ_STATUS_DESC);
			equipRowData[list.getPosOfFieldinList("OBJ_MRC")] = GenericUtility
					.getstrfromstrField(equipment.OBJ_MRC);
			equipRowData[list.getPosOfFieldinList("OBJ_OBRTYPE")] = GenericUtility
					.getstrfromstrField(equipment.OBJ_OBRTYPE);
			equipRowData[list.getPosOfFieldinList("OBJ_ORG")] = GenericUtility
					.getstrfromstrField(equipment.OBJ_ORG);
			list.gridData.addRowToGridAtLocation(equipRowData, 0);
			list.setSelection(0);
		}
		// The header update casts the record pane to EquipFragment, so in every branch this method
		// needs that pane type to be showing.
		list.refreshList();
		((EquipFragment) rightFragment).setHeader();
	}
	
	public void deleteEquipList() {
		// The row to delete comes from the activity's index, not from the list's own selection; -1
		// means nothing is deleted.
		Integer sel_rowIndx = ((EquipMainActivity) getActivity())
				.getEquipListIndx();
		if (sel_rowIndx != -1) {
			listview_custom list = equippulltoRefreshList
					.getRefreshableView();
			list.gridData.deleteRowInGridAtLocation(sel_rowIndx);
			// The selection is cleared because the deleted row no longer exists.
			list.setList_sel_indx(-1);
			list.refreshList();
		}
	}

	// Show Equipment List
	public void ShowEquipList(GridData gridDataResp) {
		equippulltoRefreshList = (PullToRefreshListView) this.getView()
				.findViewById(R.id.lvEquipList);

		listview_custom list = equippulltoRefreshList
				.getRefreshableView();
		list.setGridData(gridDataResp);

		// The first response creates the adapter over the list's rows; later responses only
		// redraw.
		if (list.getAdapter() == null) {
			list.setAdapter(new EquipListAdapter(
					(EquipMainActivity) getActivity(), list.getList()));
		} else {
			list.refreshList();
		}

		// Stays -1 unless a collapsed search finds the session's equipment in the new rows.
		Integer nIndex = -1;
		// After a search collapses, the equipment already in the session is looked up in the new
		// list. If it is absent or none is open, the flag is dropped so no row is auto-selected.
		if (((EquipMainActivity) getActivity()).bSearchItemCollapsed) {
			String strEquipCode = Utility.getSession().getR5objects().OBJ_CODE;
			if (!GenericUtility.isStringBlank(strEquipCode)) {
				nIndex = ((EquipMainActivity) getActivity())
						.getEquipListIndxwNum(strEquipCode);
			}
			if (nIndex == -1) {
				((EquipMainActivity) getActivity()).bSearchItemCollapsed = false;
			}
		}
		list.refreshList();
		// The load-more button shows only when the response reports more data.
		list.setBtnVisibility(gridDataResp.moreData);
		// Ends the pull-to-refresh spinner for both pulls and ordinary loads.
		equippulltoRefreshList.onRefreshComplete();
		// bGetEquipDef is a one-shot request: the record pane is reset to defaults and the method
		// returns, skipping the selection restore, menu update and click replay below.
		if (((EquipMainActivity) getActivity()).bGetEquipDef) {
			((EquipMainActivity) getActivity()).bGetEquipDef = false;
			FragmentManager fm = getFragmentManager();
			EquipFragment rightFragment = (EquipFragment) fm
					.findFragmentById(R.id.llRecordView);
			rightFragment.getEquipmentDefault();
			return;
		} else if (((EquipMainActivity) getActivity()).bSearchItemCollapsed
				&& gridDataResp.fieldValues.size() > 0) {
			// The flag is still set here only when nIndex was found, so nIndex is a valid row;
			// setModel gets nIndex + 1 to match tap positions, so data row 4 becomes position 5.
			String[] strArry = gridDataResp.fieldValues.get(nIndex);
			EquipDataController mEquipData = (EquipDataController) mDataController;
			mEquipData.setModel(gridDataResp, nIndex + 1);
			((EAMBaseFragment) getFragmentManager().findFragmentById(
					R.id.llRecordView)).sendDataRVFrgmnt(strArry);
			list.refreshList();
		} else if (gridDataResp.fieldValues.size() == 0) {
			Flags.EQUIP_ENAB_MENU = false;
		}
		// The collapsed-search flag is cleared after one use so a later load does not auto-select
		// again.
		if (((EquipMainActivity) getActivity()).bSearchItemCollapsed) {
			((EquipMainActivity) getActivity()).bSearchItemCollapsed = false;
		}
		// Scrolls only when the session's equipment was found in the new rows.
		if (nIndex != -1) {
			list.setSelection(list.getList_sel_indx());
		}
		((EquipMainActivity) getActivity()).invalidateOptionsMenu();
		// Replays a click on selectedIndex, when a row was tapped and the list still has it, so the
		// record pane matches the refreshed list.
		if (selectedIndex > 0 && selectedIndex <= list.getList().size()) {
			refreshRecordView();
		}
	}

	// Show Equipment List from a response notification
	public void ShowEquipList(NotificationData nData) {

		// The reply carries the rows under the key "GridData". A non-empty list is shown, an empty
		// list also resets the record pane, and a null list leaves the rows as they are.
		GridData gridDataResp = (GridData) nData.userInfo.get("GridData");
		if ((gridDataResp.fieldValues != null)
				&& (gridDataResp.fieldValues.size() > 0)) {

			ShowEquipList(gridDataResp);

		} else if ((gridDataResp.fieldValues != null)
				&& (gridDataResp.fieldValues.size() == 0)) {
			// An empty result forgets the tapped row so no replay follows, and sets bGetEquipDef
			// so ShowEquipList resets the record pane to defaults.
			Utility.currentActivity.showAlertBox(GenericUtility
					.getString("No Equipment Found"));
			Flags.EQUIP_ENAB_MENU = false;
			selectedIndex = -1;
			((EquipMainActivity) getActivity()).bGetEquipDef = true;
			equippulltoRefreshList.getRefreshableView().clearChoices();
			ShowEquipList(gridDataResp);
		} else {
			// With no row list the current rows are kept; only the load-more button, the spinner
			// and the menu flag are reset.
			equippulltoRefreshList = (PullToRefreshListView) this.getView()
					.findViewById(R.id.lvEquipList);
			Flags.EQUIP_ENAB_MENU = false;
			listview_custom list = equippulltoRefreshList
					.getRefreshableView();
			list.setBtnVisibility(false);
			equippulltoRefreshList.onRefreshComplete();
			Utility.currentActivity.showAlertBox(GenericUtility
					.getString("No Equipment Found"));
		}
		// In all three cases the options menu is rebuilt and the keyboard hidden on the current
		// activity, which is cast to EquipMainActivity.
		Utility.currentActivity.invalidateOptionsMenu();
		((EquipMainActivity) Utility.currentActivity).hideKeyboard();
	}

	/**
	 * The changed flag is cleared before the simulated click so that click does not raise the
	 * unsaved-record dialog again. A replay within one second of a real click on the same row is
	 * dropped by the duplicate-click check, except the one a YES answer asks for.
	 */
	private void refreshRecordView() {
		Utility.getSession().setisRecordChanged(false);

		equippulltoRefreshList = (PullToRefreshListView) this.getView()
				.findViewById(R.id.lvEquipList);
		listview_custom list = equippulltoRefreshList
				.getRefreshableView();

		// A row view is built through the adapter for selectedIndex and passed with its position
		// and id, so the click listener runs as if that row were tapped.
		View view = list.getAdapter().getView(selectedIndex, null,
				equippulltoRefreshList.getRefreshableView());
		int position = selectedIndex;
		long id = list.getItemIdAtPosition(position);
		list.performItemClick(view, position, id);
		// Also fires the list view's own click handler after the item click.
		list.performClick();
	}

	@Override
	public void onDialogYESClick() {
		// The replay is the tap the user has just confirmed, so the duplicate-click check lets it pass.
		mLastClickTime = null;
		refreshRecordView();
	}

	/**
	 * A NO answer does nothing: the record pane and the changed flag stay as they were, though the
	 * tap has already updated selectedIndex and mLastClickTime.
	 */
	@Override
	public void onDialogNOClick() {
	}
}
