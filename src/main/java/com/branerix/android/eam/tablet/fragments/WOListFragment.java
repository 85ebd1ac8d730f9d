/*
 * Shows the work order list as a pull-to-refresh list. It wires tapping a row to the record pane,
 * and it patches the list when the open record is saved or deleted. Loads and refreshes go through
 * a WODataController that holds this fragment as its observer. The results come back as
 * NotificationData, and their userInfo map is read by GetWOList(NotificationData) and Failure. A
 * tapped row updates the controller model and then either replaces the record pane fragment or
 * sends the row's values to it. The static Variables.REC_POS_WO_EQUIP paging position, the Flags
 * switches and the session's current event and record-changed flag are shared with other screens.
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
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.tablet.R;
import com.branerix.android.eam.tablet.Utility;
import com.branerix.android.eam.tablet.activity.WOMainActivity;
import com.branerix.android.eam.tablet.adapter.WOListAdapter;
import com.branerix.android.eam.tablet.controller.NotificationData;
import com.branerix.android.eam.tablet.controller.WODataController;
import com.branerix.android.eam.tablet.custom.PullToRefreshBase;
import com.branerix.android.eam.tablet.custom.PullToRefreshListView;
import com.branerix.android.eam.tablet.custom.listview_custom;

public class WOListFragment extends EAMBaseFragment {
    /**
     * Most methods look this view up again through getView() before use, but deleteWOList uses the
     * stored value, so it relies on an earlier lookup having run.
     */
    private PullToRefreshListView wopulltoRefreshList;
    /**
     * Passed to the controller with every load and refresh request; it stays null until something
     * outside this class sets it.
     */
    public String searchTxt = null;
    /**
     * Adapter position of the last accepted tap, or -1 before any tap; onDialogYESClick replays
     * the click at this position.
     */
    private int selectedIndex = -1;
    public Boolean wolistSearchOpen;
    /**
     * When true, refreshWOList removes the selected row instead of copying the saved record's
     * fields into it.
     */
    public Boolean isDeleteMode = false;
    /**
     * Null until the first accepted click, and again when a YES answer replays one; used with
     * selectedIndex to drop repeat taps on the same row.
     */
    private Long mLastClickTime = null;

    /**
     * Only inflates the layout; the list is wired in onActivityCreated, because setControlEvents
     * reaches the list through getView().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.wo_item_list, container, false);

        return view;
    } // end of onCreateView

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh controller is made on each activity creation, and its observer is set before
        // GetWOList so that the load results reach this fragment.
        this.mDataController = new WODataController();
        this.mDataController.observer = this;

        GetWOList();
        setControlEvents();

    } // End of onActivityCreated()

    /**
     * Attaches three handlers to the inner list: pull-to-refresh reloads from the first position,
     * a row tap opens that work order, and the list's button asks for the next batch.
     */
    private void setControlEvents() {
        wopulltoRefreshList = (PullToRefreshListView) getView().findViewById(
                R.id.lvWOList);
        // The refreshable view is the listview_custom that holds the grid data, the row arrays and
        // the selected list index used throughout this class.
        listview_custom lvWOList = wopulltoRefreshList.getRefreshableView();


        wopulltoRefreshList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<listview_custom>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<listview_custom> refreshView) {
                        // Do work to refresh the list here.
                        String label = DateUtils.formatDateTime(Utility.sharedContext,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);
                        // Empties the rows and clears the selection before the new request, so
                        // rows from the old result never mix with the refreshed ones.
                        clearWOList();

                        // clearWOList has already set this to 1; the refresh request then goes out
                        // with the current search text and an empty second argument.
                        Variables.REC_POS_WO_EQUIP = 1;
                        ((WODataController) mDataController).refreshWOList(searchTxt, "");

                    }
                });

        // list item click event
        lvWOList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Ignore repeated clicks on the same item within one second
                if (mLastClickTime != null
                        && (SystemClock.elapsedRealtime() - mLastClickTime) < DateUtils.SECOND_IN_MILLIS
                        && selectedIndex == position) {
                    Log.d("Dupilcate Cllcks", "Ignored duplicate clicks");
                    return;
                } else {
                    // The time is recorded only for accepted clicks, so a burst of taps on one row
                    // is measured from the first tap.
                    mLastClickTime = SystemClock.elapsedRealtime();

                    // Stored before the unsaved-changes check, so that a YES answer in the dialog
                    // knows which row to replay.
                    selectedIndex = position;
                    // With unsaved changes the tap stops at the dialog and nothing is opened until
                    // onDialogYESClick replays it.
                    if (Utility.getSession().isRecordChanged) {
                        showRecordChangeAlertDialog();
                    } else {
                        // Clears the chosen activity and turns on work order editing and the menu
                        // for the newly chosen order.
                        Utility.getSession().activitySelected = "";
                        FragmentManager fragmentManager = getFragmentManager();
                        Flags.WO_EDIT = true;
                        Flags.WO_ENAB_MENU = true;

                        // The row's field values as the adapter returns them; they are sent
                        // unchanged to the work order or map view below.
                        String[] gridItems = (String[]) parent
                                .getItemAtPosition(position);
                        listview_custom lvList = (listview_custom) parent;
                        // The stored list index is one less than the adapter position, e.g. a tap
                        // at position 3 selects row index 2, while setModel below is given the raw
                        // position.
                        lvList.setList_sel_indx((position - 1));

                        ((WODataController) mDataController).setModel(
                                lvList.gridData, position);

                        // The fragment now in the record pane; every branch below decides by the
                        // text of its class name.
                        EAMBaseFragment largeFragment = (EAMBaseFragment) fragmentManager
                                .findFragmentById(R.id.llRecordView);

                        // Read after setModel has run for the new row; some branches check it for
                        // null before copying the order number, equipment or organisation.
                        R5EVENTS currentEvent = Utility.getSession()
                                .getR5Events();


                        // Fragment types are matched by substring of the class name, so any class
                        // whose name contains one of these words counts as that type. Any record
                        // view other than the work order, report or map view is replaced by a new
                        // instance of the same kind, set up for the newly selected work order. The
                        // dot in ".WOFragment" keeps CloseWOFragment out of the work order view.
                        if (!largeFragment.getClass().toString()
                                .contains(".WOFragment")
                                && !largeFragment.getClass().toString()
                                .contains("ReportDialogFragment") && !largeFragment.getClass().toString().contains("WOMapFrgment") ){

                            EAMBaseFragment fragment = null;


                            if (largeFragment.getClass().toString()
                                    .contains("ActivityFragment")){
                                // An ActivityFragment reports back to the hosting WOMainActivity.
                                fragment = new ActivityFragment();
                                ((ActivityFragment) fragment).observer = (WOMainActivity) getActivity();
                            }

                            else if (largeFragment.getClass().toString()
                                    .contains("AdditionalCostFragment")) {
                                fragment = new AdditionalCostFragment();
                                ((AdditionalCostFragment) fragment).woNum = currentEvent.EVT_CODE;
                            }
                            else if (largeFragment.getClass().toString()
                                    .contains("BookLaborFragment")){
                                // The date range, the chosen activity and the stop flag are reset,
                                // so none of them carry over from the previously open order.
                                fragment = new BookLaborFragment();
                                   /*BookLabor specific fragment level variable set*/
                                if (currentEvent != null) {
                                    ((BookLaborFragment) fragment).woNum = currentEvent.EVT_CODE;
                                }
                                ((BookLaborFragment) fragment).startdate = "";
                                ((BookLaborFragment) fragment).enddate = "";
                                ((BookLaborFragment) fragment).actselected = "";
                                ((BookLaborFragment) fragment).stopActivitySelected = false;

                            }

                            else if (largeFragment.getClass().toString()
                                    .contains("CloseWOFragment")) {
                                fragment = new CloseWOFragment();
                                // The close screen is reopened in work order mode rather than work
                                // request mode.
                                Flags.WR = false;
                                Flags.WO_CLOSE = true;

                            }

                            else if (largeFragment.getClass().toString()
                                    .contains("CommentsFragment")) {
                                fragment = new CommentsFragment();
                                }

                            else if (largeFragment.getClass().toString()
                                    .contains("DocumentsFragment")) {
                                fragment = new DocumentsFragment();
                                ((DocumentsFragment) fragment).mWONum = currentEvent.EVT_CODE;

                            }
                            else  if (largeFragment.getClass().toString()
                                    .contains("EnhancedCheckListFragment"))  {
                                fragment = new EnhancedCheckListFragment();
                               }
                            else  if (largeFragment.getClass().toString()
                                    .contains("IssueReturnFragment")) {
                                // Issue and return needs the order's equipment and equipment
                                // organisation as well as its number; PlannedPartsFragment below
                                // is given the same three values.
                                fragment = new IssueReturnFragment();
                                if (currentEvent != null) {
                                    ((IssueReturnFragment) fragment).woNum = currentEvent.EVT_CODE;
                                    ((IssueReturnFragment) fragment).woEquipment = currentEvent.EVT_OBJECT;
                                    ((IssueReturnFragment) fragment).woEquipmentOrg = currentEvent.EVT_OBJECT_ORG;
                                }
                            }
                            else if (largeFragment.getClass().toString()
                                    .contains("InspectionFragment")) {
                                fragment = new InspectionFragment();
                                if (currentEvent != null) {
                                    ((InspectionFragment) fragment).WONumber = currentEvent.EVT_CODE;
                                }
                            }
                            else if (largeFragment.getClass().toString()
                                    .contains("WOEquipmentFragment")) {
                                fragment = new WOEquipmentFragment();
                                if (currentEvent != null) {
                                    ((WOEquipmentFragment) fragment).mWONumber = currentEvent.EVT_CODE;
                                }

                            }
                            else if (largeFragment.getClass().toString()
                                    .contains("PlannedPartsFragment")) {
                                fragment = new PlannedPartsFragment();
                                if (currentEvent != null) {
                                    ((PlannedPartsFragment) fragment).woNum = currentEvent.EVT_CODE;
                                    ((PlannedPartsFragment) fragment).woEquipment = currentEvent.EVT_OBJECT;
                                    ((PlannedPartsFragment) fragment).woEquipmentOrg = currentEvent.EVT_OBJECT_ORG;
                                }
                            }

                            // The old fragment is removed and the new one is added in two separate
                            // transactions. Both are committed, and the fragment manager runs them
                            // in order, so llRecordView never holds both.
                            FragmentTransaction fragTransaction =
                                    fragmentManager.beginTransaction();
                            fragTransaction.remove(largeFragment);
                            fragTransaction.commit();
                            /*
                             * now create and put result in the placeholder
                             */

                            FragmentTransaction fragTransaction2 = fragmentManager
                                    .beginTransaction();
                            fragTransaction2.add(R.id.llRecordView,
                                    fragment);
                            fragTransaction2.commit();
                        }

                        else if (largeFragment.getClass().toString()
                                .contains("WOFragment") || largeFragment.getClass().toString()
                                .contains("WOMapFrgment")) {
                            /*
                             * could do a strategy base wrt to largdFragmnet typ
                             * with override class memeber sendDataRVFrgmnt() ie
                             * TypedStrategy but since mostly the target for send
                             * data is the WOFragment and others are very less in
                             * number neglecting with this typedeclaration
                             */
                            largeFragment.sendDataRVFrgmnt(gridItems);
                        } // end of else if
                        // Runs after every branch, so the new selection is drawn. A
                        // ReportDialogFragment pane gets neither a replacement nor the row data,
                        // since its name matches neither test.
                        lvList.refreshList();
                        if (Utility.currentActivity instanceof WOMainActivity) {
                            ((WOMainActivity) Utility.currentActivity).hideKeyboard();
                        }

                    }

                }

            }

        });

        // The list's button is visible only when the last result reported more data. GetWOList
        // keeps any nonzero REC_POS_WO_EQUIP, so this request continues from the current position
        // instead of restarting.
        lvWOList.getBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GetWOList();
            }
        }); // end of setOnClickListener

    } // End of setControlEvents

    /**
     * A position of 0 is treated as unset and becomes 1; any other value is kept. For example,
     * after a pull-to-refresh it is 1, and a later value set elsewhere is left alone.
     */
    public void GetWOList() {
        if (Variables.REC_POS_WO_EQUIP == 0) {
            Variables.REC_POS_WO_EQUIP = 1;
        }
        ((WODataController) mDataController).getWOList(searchTxt);

    }


    /**
     * Binds a result grid to the list, syncs the selection with the session's current work order,
     * and ends the pull-to-refresh animation.
     */
    public void ShowWOList(GridData gdWoList) {

        wopulltoRefreshList = (PullToRefreshListView) getView().findViewById(
                R.id.lvWOList);
        listview_custom lvWOList = wopulltoRefreshList.getRefreshableView();

        lvWOList.setGridData(gdWoList);
        // Once an adapter is set, the list returns it wrapped in a HeaderViewListAdapter, which is
        // why the else branch unwraps it to reach the WOListAdapter.
        ListAdapter adapter = lvWOList.getAdapter();


        // Read once and applied both to a new adapter and to an existing one, so the row layout
        // follows the current assigned-to mode.
        Boolean status = ((WODataController) mDataController).isWOListByAssignedTo();
        if (adapter == null) {

            WOListAdapter mWOListAdapter = new WOListAdapter(
                    (WOMainActivity) getActivity(), lvWOList.getList());
            mWOListAdapter.isWOListByAssignedTo = status;
            lvWOList.setAdapter(mWOListAdapter);
        } else {
            ((WOListAdapter)((HeaderViewListAdapter)adapter).getWrappedAdapter()).isWOListByAssignedTo = status;
            lvWOList.refreshList();
        }

        // The load-more button shows only while the result says more rows remain.
        lvWOList.setBtnVisibility(gdWoList.moreData);
        // A one-shot request from the activity: it is cleared and the record pane, cast to
        // WOFragment, reloads its definition. On this path the selection sync and
        // onRefreshComplete below are skipped.
        if (((WOMainActivity) getActivity()).bgetWODef) {
            ((WOMainActivity) getActivity()).bgetWODef = false;
            WOFragment woFm = (WOFragment) getActivity()
                    .getFragmentManager().findFragmentById(R.id.llRecordView);
            woFm.getWorkOrderDef();
        } else {
            R5EVENTS currentEvent = Utility.getSession().getR5Events();
            // A blank code or one containing "Auto" skips the lookup, so no row is searched for
            // such a record.
            String strEvtCode = currentEvent.EVT_CODE;
            if (!GenericUtility.isStringBlank(strEvtCode) && !strEvtCode.contains("Auto")) {
                // -1 means the current order is not in the loaded rows. A pane other than
                // WOFragment is then replaced by the work order view, while an open WOFragment
                // reloads its definition.
                Integer wonumIndx = ((WOMainActivity) getActivity()).getWOListIndxwNum(strEvtCode);
                lvWOList.setList_sel_indx(wonumIndx);
                if (wonumIndx == -1) {

                    EAMBaseFragment largeFragment = (EAMBaseFragment) getActivity()
                            .getFragmentManager().findFragmentById(R.id.llRecordView);
                    if (!largeFragment.getClass().toString()
                            .contains("com.branerix.android.eam.tablet.fragments.WOFragment")) {
                        Flags.WO_EDIT = false;
                        ((WOMainActivity) getActivity()).showWorkOrder();

                    } else if (largeFragment.getClass().toString()
                            .contains("com.branerix.android.eam.tablet.fragments.WOFragment")) {
                        ((WOFragment) largeFragment).getWorkOrderDef();
                    }
                }
            }

            // The menu is enabled when a row is selected; it is not turned off here when none is.
            if (lvWOList.getList_sel_indx() != -1) {
                Flags.WO_ENAB_MENU = true;
            }

            lvWOList.refreshList();
            lvWOList.invalidate();
            if (lvWOList.getList_sel_indx() != -1) {
                // Scrolls the list to the selected row after the refresh.
                lvWOList.setSelection((lvWOList.getList_sel_indx()));
            }

            // Stops the pull indicator started by a pull-to-refresh.
            wopulltoRefreshList.onRefreshComplete();
        }

    }


    /**
     * Applies a saved or deleted record to the list. With a selected row, the row's fields are
     * copied in place from the event, unless the status is "C". In delete mode the row is removed
     * instead. With no selection, a new row is inserted at the top.
     */
    public void refreshWOList(R5EVENTS currentEvent) {

        wopulltoRefreshList = (PullToRefreshListView) getView().findViewById(
                R.id.lvWOList);
        listview_custom lvWOList = wopulltoRefreshList.getRefreshableView();


        if(lvWOList.getList_sel_indx() != -1) {
            EAMBaseFragment largeFragment = (EAMBaseFragment) getFragmentManager()
                    .findFragmentById(R.id.llRecordView);
            // A record with status "C" leaves the row unchanged here, though the list is still
            // redrawn at the end.
            if (!isDeleteMode) {
                if (!currentEvent.EVT_RSTATUS.equals("C")) {
                    lvWOList.getList().get(lvWOList.getList_sel_indx())[lvWOList
                            .getPosOfFieldinList("EVT_DESC")] = GenericUtility
                            .getstrfromstrField(currentEvent.EVT_DESC);
                    lvWOList.getList().get(lvWOList.getList_sel_indx())[lvWOList
                            .getPosOfFieldinList("EVT_OBJECT")] = GenericUtility
                            .getstrfromstrField(currentEvent.EVT_OBJECT);
                    lvWOList.getList().get(lvWOList.getList_sel_indx())[lvWOList
                            .getPosOfFieldinList("EVT_PRIORITY")] = GenericUtility
                            .getstrfromstrField(currentEvent.EVT_PRIORITY);
                    lvWOList.getList().get(lvWOList.getList_sel_indx())[lvWOList
                            .getPosOfFieldinList("EVT_JOBTYPE")] = GenericUtility
                            .getstrfromstrField(currentEvent.EVT_JOBTYPE);

                    if(GenericUtility.isWOLocationSupported()){
                        // Only when location is supported, each coordinate is written as its
                        // double text, e.g. 12.5 becomes "12.5", or as an empty string when it is
                        // null.
                        lvWOList.getList().get(lvWOList.getList_sel_indx())[lvWOList.getPosOfFieldinList("EVT_LATITUDE")] = currentEvent.EVT_LATITUDE != null ? String.valueOf(currentEvent.EVT_LATITUDE.doubleValue()): "";
                        lvWOList.getList().get(lvWOList.getList_sel_indx())[lvWOList.getPosOfFieldinList("EVT_LONGITUDE")]  = currentEvent.EVT_LONGITUDE != null ? String.valueOf(currentEvent.EVT_LONGITUDE.doubleValue()) : "" ;
                    }

                    // The row array was edited in place; this writes it back into the grid data at
                    // the same index.
                    lvWOList.gridData
                            .updateRowInGrid(
                                    lvWOList.getList().get(
                                            lvWOList.getList_sel_indx()), lvWOList
                                            .getList_sel_indx());

                }
            } else {
                deleteWOList(currentEvent.EVT_CODE);
                // Compared by exact class name, so only a WOFragment itself, not a subclass,
                // reloads its work order here.
                if (largeFragment.getClass().toString().equals(
                        "class com.branerix.android.eam.tablet.fragments.WOFragment")) {
                    Flags.WO_EDIT = false;
                    ((WOFragment) largeFragment).getWorkOrder();
                }
            }
        }else {
            // The new row becomes index 0, so it is selected before it is inserted at the top.
            lvWOList.setList_sel_indx(0);
            // Sized to the grid's field count; fields not set below stay null.
            String[] woEventData = new String[lvWOList.gridData.fieldName.length];
            woEventData[lvWOList.getPosOfFieldinList("EVT_CODE")] = GenericUtility.getstrfromstrField(currentEvent.EVT_CODE);
            woEventData[lvWOList.getPosOfFieldinList("EVT_DESC")] = GenericUtility
                    .getstrfromstrField(currentEvent.EVT_DESC);
            woEventData[lvWOList.getPosOfFieldinList("EVT_OBJECT")] = GenericUtility
                    .getstrfromstrField(currentEvent.EVT_OBJECT);
            woEventData[lvWOList.getPosOfFieldinList("EVT_PRIORITY")] = GenericUtility
                    .getstrfromstrField(currentEvent.EVT_PRIORITY);
            woEventData[lvWOList.getPosOfFieldinList("EVT_JOBTYPE")] = GenericUtility
                    .getstrfromstrField(currentEvent.EVT_JOBTYPE);
            // A non-blank address is stored; otherwise the controller's static coordinates are
            // stored only when both are present, and else neither is.
            if(!GenericUtility.isStringBlank(currentEvent.EVT_ADDRESS) ) {
                woEventData[lvWOList.getPosOfFieldinList("EVT_ADDRESS")] = currentEvent.EVT_ADDRESS;
            }else {
                if(WODataController.mEvt_XCoordinate != null && WODataController.mEvt_YCoordinate != null) {
                    woEventData[lvWOList.getPosOfFieldinList("EVT_YCOORDINATE")] = Double.toString(WODataController.mEvt_YCoordinate.doubleValue());
                    woEventData[lvWOList.getPosOfFieldinList("EVT_XCOORDINATE")] = Double.toString(WODataController.mEvt_XCoordinate.doubleValue());
                }
            }
            // Inserted at the top, matching the selection index set above, and the list scrolls to
            // it.
            lvWOList.gridData.addRowToGridAtLocation(woEventData, 0);
            lvWOList.setSelection(0);
        }
        lvWOList.refreshList();

    }

    public void deleteWOList(String woNumber) {


        // The row to remove comes from the activity's own index lookup; -1 leaves the list
        // untouched.
        Integer iSelectedWoId = ((WOMainActivity) getActivity()).getWOListIndx();
        if (iSelectedWoId != -1) {
            listview_custom lvWOList = wopulltoRefreshList.getRefreshableView();
            lvWOList.gridData.deleteRowInGridAtLocation(iSelectedWoId);
            // The removed row was the selection, so the selection is cleared.
            lvWOList.setList_sel_indx(-1);
            lvWOList.refreshList();

        }
    }

    /**
     * Resets the list to an empty first page: hides the load-more button, clears the selection,
     * sets the paging position to 1 and empties the rows when a list exists.
     */
    public void clearWOList() {
        wopulltoRefreshList = (PullToRefreshListView) getView().findViewById(
                R.id.lvWOList);
        listview_custom lvWOList = wopulltoRefreshList.getRefreshableView();
        lvWOList.setBtnVisibility(false);
        lvWOList.setList_sel_indx(-1);

        Variables.REC_POS_WO_EQUIP = 1;
        if (lvWOList.getList() != null) {
            lvWOList.getList().clear();
        }
        lvWOList.refreshList();
    }

    /**
     * Handles a load result from its "GridData" entry. With rows it shows them. With an empty row
     * list it alerts, turns the menu off and still binds, so the list shows empty. With no row
     * list it only hides the button, ends the refresh and alerts.
     */
    public void GetWOList(NotificationData data) {

        GridData gdWOList = (GridData) data.userInfo.get("GridData");
        if (gdWOList.fieldValues != null && gdWOList.fieldValues.size() > 0) {
            ShowWOList(gdWOList);

        } else if (gdWOList.fieldValues != null
                && gdWOList.fieldValues.size() == 0) {
            Utility.currentActivity
                    .showAlertBox(GenericUtility.getString("No Work Orders Found"));
            Flags.WO_ENAB_MENU = false;
            ShowWOList(gdWOList);

        } else {
            wopulltoRefreshList = (PullToRefreshListView) getView()
                    .findViewById(R.id.lvWOList);
            Flags.WO_ENAB_MENU = false;
            wopulltoRefreshList.getRefreshableView().setBtnVisibility(false);
            wopulltoRefreshList.onRefreshComplete();
            Utility.currentActivity
                    .showAlertBox(GenericUtility.getString("No Work Orders Found"));
        }

        // Rebuilds the options menu so it reflects the WO_ENAB_MENU value set above, then hides
        // the keyboard.
        Utility.currentActivity.invalidateOptionsMenu();
        ((WOMainActivity) Utility.currentActivity).hideKeyboard();

    }

    /**
     * Leaves the record marked as changed and does not open the tapped row.
     */
    @Override
    public void onDialogNOClick() {

    }

    @Override
    public void onDialogYESClick() {
        // Cleared first, so that the replayed tap passes the unsaved-changes check instead of
        // showing the dialog again.
        Utility.getSession().setisRecordChanged(false);
        // The replay is the tap the user has just confirmed, so the duplicate-click check lets it pass.
        mLastClickTime = null;
        wopulltoRefreshList = (PullToRefreshListView) getView().findViewById(
                R.id.lvWOList);
        listview_custom lvWOList = wopulltoRefreshList.getRefreshableView();

        // Builds a row view for the stored position without a recycled view, because
        // performItemClick needs one to pass to the listener.
        View itemView = lvWOList.getAdapter().getView(selectedIndex, null, lvWOList);

        // Calls the item click listener with the stored position, so the row opens exactly as a
        // fresh tap would.
        lvWOList.performItemClick(itemView,
                selectedIndex, lvWOList.getItemIdAtPosition(selectedIndex));
        lvWOList.performClick();
    }

    /**
     * Like pull-to-refresh, but it first replaces the controller with a new one observing this
     * fragment, and it does not update the last-updated label.
     */
    public void refreshList() {
        this.mDataController = new WODataController();
        this.mDataController.observer = this;
        clearWOList();

        Variables.REC_POS_WO_EQUIP = 1;

        ((WODataController) mDataController).refreshWOList(
                this.searchTxt, "");

    }

    /**
     * Hides the progress indicator and shows the message stored under the "fault" key of the
     * result.
     */
    public void Failure(NotificationData data) {
        Utility.currentActivity.showHideProgress(false);
        String faultMsg = (String) data.userInfo.get("fault");

        Utility.currentActivity.showAlertBox(faultMsg);
    }

}
