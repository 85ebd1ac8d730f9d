/*
 * Drives EquipMainActivity against the StubServer's equipment data. Each test opens the screen and
 * waits for the first page of rows, then works the list through More, pull-to-refresh, search,
 * taps, the discard dialog, and EquipListFragment's refresh after a save or a delete. Row counts
 * and codes such as PUMP-001 come from that data.
 */
package com.branerix.android.eam.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.tablet.activity.EquipMainActivity;
import com.branerix.android.eam.tablet.custom.listview_custom;
import com.branerix.android.eam.tablet.fragments.EquipListFragment;
import com.branerix.android.eam.tablet.fragments.EquipStructureFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The equipment list's jobs, from EquipMainActivity on the server stand-in's data. */
public class EquipListScreenTest extends AppTestBase {
	private EquipMainActivity activity;
	private listview_custom list;

	private void openScreen(Intent intent, int rows) throws Exception {
		activity = Robolectric.buildActivity(EquipMainActivity.class, intent).setup().get();
		list = list(activity, R.id.lvEquipList);
		// Rows arrive asynchronously, so the screen counts as open only once the list holds
		// exactly the expected number.
		waitFor(() -> rows(list) == rows);
	}

	private void openScreen() throws Exception {
		openScreen(new Intent(Utility.sharedContext, EquipMainActivity.class), 10);
	}

	private EquipListFragment fragment() {
		return (EquipListFragment) activity.getFragmentManager().findFragmentByTag("fragEquipList");
	}

	@Test
	public void filterExtraListsOnlyTheNamedEquipment() throws Exception {
		// Two codes are passed in one comma-separated extra. The rows come back in the order
		// checked below, not in the order named.
		openScreen(new Intent(Utility.sharedContext, EquipMainActivity.class)
				.putExtra("intent.action.key", "HVAC-002,PUMP-001"), 2);
		assertEquals("PUMP-001", list.getList().get(0)[0]);
		assertEquals("HVAC-002", list.getList().get(1)[0]);
	}

	@Test
	public void moreAppendsNextPageAndPullReloadsFromFirstRecord() throws Exception {
		openScreen();
		// More appends the remaining three rows: 10 + 3 = 13. No page is left after that, so the
		// button hides.
		list.getBtn().performClick();
		waitFor(() -> rows(list) == 13);
		assertEquals(View.GONE, list.getBtn().getVisibility());
		pullDown(activity.findViewById(R.id.lvEquipList));
		// The pull empties the list at once, before the reload answers. Only the first page of 10
		// then comes back.
		assertEquals(0, rows(list));
		waitFor(() -> rows(list) == 10);
		// After reloading from the first record, the next page would start at record 11, one past
		// the ten rows loaded.
		assertEquals(11, Variables.REC_POS_WO_EQUIP);
	}

	@Test
	public void closingSearchReloadsAllAndShowsOpenEquipmentAgain() throws Exception {
		openScreen();
		MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.action_search);
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("pump", true);
		waitFor(() -> rows(list) == 2);
		search.collapseActionView();
		waitFor(() -> rows(list) == 10);
		assertFalse(activity.bSearchItemCollapsed);

		// Position 3 counts the header, so this taps the third equipment. The second search round
		// checks that the tapped equipment stays in the session and on screen after the reload.
		tapRow(list, 3);
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("motor", true);
		waitFor(() -> rows(list) == 2);
		search.collapseActionView();
		waitFor(() -> rows(list) == 10);
		assertEquals("MOTOR-001", Utility.getSession().getR5objects().OBJ_CODE);
		assertEquals("MOTOR-001", text(activity, R.id.tvRecordCode));
	}

	@Test
	public void tapShowsEquipmentAndRenewsOtherPane() throws Exception {
		openScreen();
		tapRow(list, 1);
		assertEquals("PUMP-001", text(activity, R.id.tvRecordCode));
		EquipStructureFragment structure = new EquipStructureFragment();
		// commitNow places the structure pane synchronously, so the following tap finds it in
		// llRecordView.
		activity.getFragmentManager().beginTransaction().replace(R.id.llRecordView, structure).commitNow();
		tapRow(list, 3);
		EquipStructureFragment pane = (EquipStructureFragment) activity.getFragmentManager()
				.findFragmentById(R.id.llRecordView);
		// The tap replaces the pane with a new instance filled from the tapped row, rather than
		// updating the old one.
		assertNotSame(structure, pane);
		assertEquals("MOTOR-001", pane.equipmentCode);
		assertEquals("ORG1", pane.equipmentOrg);
		assertEquals("A", pane.equipmentRType);
	}

	@Test
	public void unsavedChangesAskBeforeTap() throws Exception {
		openScreen();
		tapRow(list, 1);
		Utility.getSession().setisRecordChanged(true);
		// With the changed flag set, the tap opens the discard dialog instead of switching. NO
		// keeps the first equipment; YES clears the flag and shows the second.
		tapRow(list, 2);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("PUMP-001", text(activity, R.id.tvRecordCode));
		tapRow(list, 2);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(Utility.getSession().isRecordChanged);
		assertEquals("PUMP-002", text(activity, R.id.tvRecordCode));
	}

	@Test
	public void savedEquipmentUpdatesRemovesOrAddsItsRow() throws Exception {
		openScreen();
		tapRow(list, 1);
		R5OBJECTS saved = Utility.getSession().getR5objects();
		saved.OBJ_XCOORDINATE = 12.5;
		saved.OBJ_DESC = "Cooling pump";
		// Saving an existing equipment rewrites its row in place, and the coordinate 12.5 appears
		// with six decimals.
		fragment().refrshEquiplist(saved);
		assertEquals("12.500000", list.getList().get(0)[list.getPosOfFieldinList("OBJ_XCOORDINATE")]);
		assertEquals("Cooling pump", list.getList().get(0)[1]);

		// In delete mode the same call removes the row, so PUMP-002 moves up to index 0, and the
		// session and the header are blanked.
		fragment().isDeleteMode = true;
		fragment().refrshEquiplist(saved);
		assertEquals("PUMP-002", list.getList().get(0)[0]);
		assertNull(Utility.getSession().getR5objects().OBJ_CODE);
		assertEquals("", text(activity, R.id.tvRecordCode));

		fragment().isDeleteMode = false;
		R5OBJECTS created = new R5OBJECTS();
		created.OBJ_CODE = "PUMP-003";
		// A code not already in the list becomes the new first row and the selected index.
		fragment().refrshEquiplist(created);
		assertEquals("PUMP-003", list.getList().get(0)[0]);
		assertEquals(0, list.getList_sel_indx());
	}

	@Test
	public void emptyAnswerAlertsAndBlanksRecordAndFaultResetsMore() throws Exception {
		openScreen();
		tapRow(list, 1);
		fragment().searchTxt = "no such equipment";
		fragment().clearEquipList();
		fragment().GetEquipList();
		waitFor(() -> "No Equipment Found".equals(alertText()));
		assertEquals("", text(activity, R.id.tvRecordCode));

		openScreen();
		// A negative record position makes the More request fail. The button hides and the alert
		// appears, while the ten loaded rows stay.
		Variables.REC_POS_WO_EQUIP = -5;
		list.getBtn().performClick();
		waitFor(() -> list.getBtn().getVisibility() == View.GONE);
		assertEquals("No Equipment Found", alertText());
		assertEquals(10, rows(list));
	}
}
