/*
 * Exercises the work order list inside WOMainActivity: each test opens the activity afresh and
 * waits for the first page of ten rows, then drives paging, pull-to-refresh, search, row taps, the
 * unsaved-changes dialog, in-place row updates and error alerts. Adapter positions passed to
 * tapRow count a pull header at position 0, so position n maps to data row n - 1. Some state the
 * tests read or set is static (Variables.REC_POS_WO_EQUIP, Flags.WO_CLOSE and the session from
 * Utility), so a test that changes it sets the value it needs before asserting.
 */
package com.branerix.android.eam.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.tablet.activity.WOMainActivity;
import com.branerix.android.eam.tablet.custom.listview_custom;
import com.branerix.android.eam.tablet.fragments.CloseWOFragment;
import com.branerix.android.eam.tablet.fragments.DocumentsFragment;
import com.branerix.android.eam.tablet.fragments.WOListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The work order list's jobs, from WOMainActivity on the server stand-in's data. */
public class WOListScreenTest extends AppTestBase {
	private WOMainActivity activity;
	private listview_custom list;

	@Before
	public void openScreen() throws Exception {
		activity = Robolectric.buildActivity(WOMainActivity.class).setup().get();
		list = list(activity, R.id.lvWOList);
		waitFor(() -> rows(list) == 10);
	}

	@Test
	public void moreAppendsNextPageAndPullReloadsFromFirstRecord() throws Exception {
		// Clicking more fetches the next page: three rows are appended after the ten, 10011 lands
		// at data index 10, and with no records left the button is hidden.
		list.getBtn().performClick();
		waitFor(() -> rows(list) == 13);
		assertEquals("10011", list.getList().get(10)[0]);
		assertEquals(View.GONE, list.getBtn().getVisibility());

		// A pull empties the list at once before the reload, which is why zero rows can be
		// asserted before waiting.
		pullDown(activity.findViewById(R.id.lvWOList));
		assertEquals(0, rows(list));
		waitFor(() -> rows(list) == 10);
		// After the reloaded first page of ten, the next record position is 11, so a later more
		// click starts after record 10.
		assertEquals(11, Variables.REC_POS_WO_EQUIP);
		assertEquals(View.VISIBLE, list.getBtn().getVisibility());
		// Adapter position 0 is the header; (?s) lets .+ run over the line break, so any text
		// after the hint line is accepted.
		String header = ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
		assertTrue(header, header.matches("(?s)Pull down to refresh\n.+"));
	}

	@Test
	public void searchFiltersAndClosingItReloadsAll() throws Exception {
		// The search item is taken from the options menu Robolectric recorded for the activity.
		MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.action_search);
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("pump", true);
		waitFor(() -> rows(list) == 2);
		assertEquals("10009", list.getList().get(1)[0]);
		// Collapsing the search view brings back the unfiltered first page.
		search.collapseActionView();
		waitFor(() -> rows(list) == 10);
	}

	@Test
	public void tapShowsWorkOrderAndRenewsOtherPane() {
		// Adapter position 3 is data row 2 because of the header, hence work order 10003 in the
		// session and the pane, and a selected index of 2.
		tapRow(list, 3);
		assertEquals("10003", Utility.getSession().getR5Events().EVT_CODE);
		assertEquals("10003", text(activity, R.id.tvRecordCode));
		assertEquals(2, list.getList_sel_indx());

		// With a documents pane open, tapping another row replaces it with a new DocumentsFragment
		// for 10005 rather than reusing the old one.
		DocumentsFragment documents = new DocumentsFragment();
		activity.getFragmentManager().beginTransaction().replace(R.id.llRecordView, documents).commitNow();
		tapRow(list, 5);
		Fragment pane = activity.getFragmentManager().findFragmentById(R.id.llRecordView);
		assertNotSame(documents, pane);
		assertEquals("10005", ((DocumentsFragment) pane).mWONum);

		CloseWOFragment close = new CloseWOFragment();
		activity.getFragmentManager().beginTransaction().replace(R.id.llRecordView, close).commitNow();
		// The flag is cleared first so the last assertion proves the tap set it while rebuilding
		// the close pane.
		Flags.WO_CLOSE = false;
		tapRow(list, 6);
		pane = activity.getFragmentManager().findFragmentById(R.id.llRecordView);
		assertNotSame(close, pane);
		assertTrue(pane instanceof CloseWOFragment);
		assertTrue(Flags.WO_CLOSE);
	}

	@Test
	public void unsavedChangesAskBeforeTap() {
		tapRow(list, 1);
		// Once the record is flagged as changed, a tap asks first: the negative answer keeps 10001
		// shown, the positive one drops the flag and opens 10002.
		Utility.getSession().setisRecordChanged(true);
		tapRow(list, 2);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("10001", text(activity, R.id.tvRecordCode));
		tapRow(list, 2);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(Utility.getSession().isRecordChanged);
		assertEquals("10002", text(activity, R.id.tvRecordCode));
	}

	@Test
	public void savedWorkOrderUpdatesAddsOrRemovesItsRow() {
		// The list fragment is looked up by its tag so refreshWOList and its fields can be driven
		// directly.
		WOListFragment fragment = (WOListFragment) activity.getFragmentManager().findFragmentByTag("fragWOList");
		tapRow(list, 2);
		R5EVENTS saved = Utility.getSession().getR5Events();
		saved.EVT_DESC = "Motor inspected";
		saved.EVT_LATITUDE = 51.5;
		// The selected record's fields are written into its row, data index 1; getPosOfFieldinList
		// finds a field's column, and the latitude 51.5 appears as the string "51.5".
		fragment.refreshWOList(saved);
		assertEquals("Motor inspected", list.getList().get(1)[1]);
		assertEquals("51.5", list.getList().get(1)[list.getPosOfFieldinList("EVT_LATITUDE")]);
		// With status C the row is not rewritten: its description stays "Motor inspected" and not
		// "Closed".
		saved.EVT_RSTATUS = "C";
		saved.EVT_DESC = "Closed";
		fragment.refreshWOList(saved);
		assertEquals("Motor inspected", list.getList().get(1)[1]);

		// In delete mode the record's row is removed, 10003 moves up to index 1, leaving nine
		// rows, and the selection becomes -1.
		fragment.isDeleteMode = true;
		fragment.refreshWOList(saved);
		assertEquals(9, rows(list));
		assertEquals("10003", list.getList().get(1)[0]);
		assertEquals(-1, list.getList_sel_indx());

		fragment.isDeleteMode = false;
		// A record that is not yet listed is inserted at the top and selected at index 0.
		R5EVENTS created = new R5EVENTS();
		created.EVT_CODE = "10099";
		created.EVT_ADDRESS = "Weena 1";
		fragment.refreshWOList(created);
		assertEquals("10099", list.getList().get(0)[0]);
		assertEquals("Weena 1", list.getList().get(0)[list.getPosOfFieldinList("EVT_ADDRESS")]);
		assertEquals(0, list.getList_sel_indx());
	}

	@Test
	public void emptyAnswerAlertsAndFaultShowsItsText() throws Exception {
		WOListFragment fragment = (WOListFragment) activity.getFragmentManager().findFragmentByTag("fragWOList");
		// A search that matches nothing shows the empty-list alert and leaves zero rows.
		fragment.searchTxt = "no such work order";
		fragment.refreshList();
		waitFor(() -> "No Work Orders Found".equals(alertText()));
		assertEquals(0, rows(list));

		// A negative record position makes the next-page request fail, and the server's error text
		// is shown in the alert unchanged.
		Variables.REC_POS_WO_EQUIP = -5;
		list.getBtn().performClick();
		waitFor(() -> "Invalid record position: -5".equals(alertText()));
	}
}
