/*
 * Exercises the map pane of WOMainActivity: openMap loads the first ten rows, clicks the map menu
 * item, runs the main looper so the map fragment is in place, then asks its MapFragment for the
 * GoogleMap and waits for markers. The tests then select rows, press info-window buttons by
 * sending touches at computed screen points, and check markers, camera, started intents,
 * nearby-user lists and alerts. All state lives in the three fields that openMap sets, so each
 * test calls openMap first.
 */
package com.branerix.android.eam.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.branerix.android.eam.tablet.activity.WOMainActivity;
import com.branerix.android.eam.tablet.custom.listview_custom;
import com.branerix.android.eam.tablet.fragments.WOFragment;
import com.branerix.android.eam.tablet.fragments.WOMapFrgment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The work order map's jobs: WOMainActivity's map item puts WOMapFrgment in the record pane. */
public class WOMapTest extends AppTestBase {
	private WOMainActivity activity;
	private listview_custom list;
	private GoogleMap map;

	private void openMap() throws Exception {
		activity = Robolectric.buildActivity(WOMainActivity.class).setup().get();
		list = list(activity, R.id.lvWOList);
		waitFor(() -> rows(list) == 10);
		shadowOf(activity).clickMenuItem(R.id.action_map);
		// Idling runs the fragment work queued on the main looper by the menu click, so the map
		// pane can be found right after.
		shadowOf(Looper.getMainLooper()).idle();
		WOMapFrgment mapPane = (WOMapFrgment) activity.getFragmentManager().findFragmentById(R.id.llRecordView);
		((MapFragment) mapPane.getChildFragmentManager().findFragmentById(R.id.map_wo_map))
				.getMapAsync(googleMap -> map = googleMap);
		waitFor(() -> map != null && map.getMarkers().size() > 0);
	}

	/** Selects the work order in the list, which opens its info window on the map. */
	private void selectWorkOrder(int position) throws Exception {
		tapRow(list, position);
		// Showing an info window sets shownMarker, so this waits until the row tap has opened one.
		waitFor(() -> map.shownMarker != null);
	}

	/** Taps a button of the open info window where the map shows it, through the map's wrapper layout. */
	private void tapInfoWindowButton(int buttonId) {
		Marker marker = map.shownMarker;
		// The adapter's view is only measured and laid out, never attached to a window, so its
		// buttons can't be clicked directly and are reached by touch coordinates instead.
		ViewGroup window = (ViewGroup) map.infoWindowAdapter.getInfoContents(marker);
		View button = window.findViewById(buttonId);
		Point point = map.getProjection().toScreenLocation(marker.getPosition());
		// The window is taken as centred over the marker with its bottom edge 44 dp above the
		// marker point, so a button's centre is the window's top-left plus the button's offsets;
		// with the marker at (400, 300), a 200 x 100 window, density 1 and a 40 x 30 button at
		// (20, 50), x = 400 - 100 + 20 + 20 = 340 and y = 300 - 100 - 44 + 50 + 15 = 221.
		float x = point.x - window.getWidth() / 2 + button.getLeft() + button.getWidth() / 2;
		float y = point.y - window.getHeight() - WOMapFrgment.getPixelsFromDp(activity, 44) + button.getTop()
				+ button.getHeight() / 2;
		View wrapper = activity.findViewById(R.id.map_relative_layout);
		// A down followed by an up at the same point forms one tap for whatever handles touches on
		// the wrapper.
		wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void markersForLocatedWorkOrdersWithCameraOnTheirMiddle() throws Exception {
		openMap();
		// Eight markers for the ten listed rows: only work orders with a location are plotted.
		assertEquals(8, map.getMarkers().size());
		// A marker title joins address, code, description and "latitude,longitude" with the unit
		// separator character, the same format the selection test splits on.
		assertEquals("Coolsingel 40, Rotterdam\u001F10001\u001FPump seal leaking; motor stopped\u001F51.9225,4.4792",
				map.getMarkers().get(0).getTitle());
		CameraPosition camera = map.getCameraPosition();
		// The camera aims at the middle of the markers' extent: (48.8566 + 51.9330) / 2 = 50.3948
		// and (2.3522 + 4.4980) / 2 = 3.4251, with zoom exactly 8.
		assertEquals((48.8566 + 51.9330) / 2, camera.target.latitude, 1e-9);
		assertEquals((2.3522 + 4.4980) / 2, camera.target.longitude, 1e-9);
		assertEquals(8, camera.zoom, 0);
	}

	@Test
	public void selectingWorkOrderCentresItOrToastsWithoutAddress() throws Exception {
		openMap();
		// Position 2 is data row 1, work order 10002, whose marker is the second one; its latitude
		// 51.9200 becomes the camera target.
		selectWorkOrder(2);
		assertTrue(map.getMarkers().get(1).isInfoWindowShown());
		assertEquals(51.9200, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals("10002", map.shownMarker.getTitle().split("\u001F")[1]);
		// Position 10 is the tenth row, which has no location: a toast appears and the earlier
		// info window is closed.
		tapRow(list, 10);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No address available", ShadowToast.getTextOfLatestToast());
		assertFalse(map.getMarkers().get(1).isInfoWindowShown());
	}

	@Test
	public void directionsStartDirectionsAndAskFirstWithUnsavedChanges() throws Exception {
		openMap();
		selectWorkOrder(1);
		tapInfoWindowButton(R.id.btnDir_infoWindow);
		Intent directions = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// The directions intent ends with the destination 51.9225,4.4792, the same pair that ends
		// work order 10001's marker title.
		assertTrue(directions.getDataString().endsWith("daddr=51.9225,4.4792"));

		// With unsaved changes, the directions button asks first, and the positive answer clears
		// the change flag.
		Utility.getSession().setisRecordChanged(true);
		tapInfoWindowButton(R.id.btnDir_infoWindow);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(Utility.getSession().isRecordChanged);
	}

	@Test
	public void detailsSelectWorkOrderAndShowItInRecordPane() throws Exception {
		openMap();
		selectWorkOrder(4);
		// The selection and session code are cleared first so the assertions show that the details
		// button itself selects 10004 (data index 3) and opens WOFragment, and that it clears
		// bmapClicked.
		list.setList_sel_indx(-1);
		Utility.getSession().getR5Events().EVT_CODE = null;
		tapInfoWindowButton(R.id.btnWODetail_infoWindow);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.llRecordView) instanceof WOFragment);
		assertEquals("10004", text(activity, R.id.tvRecordCode));
		assertEquals(3, list.getList_sel_indx());
		assertFalse(activity.bmapClicked);
	}

	@Test
	public void nearbyUsersArePlottedListedAndToggled() throws Exception {
		openMap();
		selectWorkOrder(1);
		tapInfoWindowButton(R.id.btnWONearByUsers_infoWindow);
		ListView users = activity.findViewById(R.id.subListView);
		waitFor(() -> users.getAdapter() != null);
		// Five nearby users are listed and each gets a marker, so 8 + 5 = 13.
		assertEquals(5, users.getAdapter().getCount());
		assertEquals(13, map.getMarkers().size());
		// Clicking the user at list position 1 centres the camera on that user at latitude
		// 51.9190, zoom 15.
		users.performItemClick(null, 1, 1);
		assertEquals(51.9190, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(15, map.getCameraPosition().zoom, 0);

		View panel = activity.findViewById(R.id.llSubListBackView);
		// The show/hide button toggles the user panel between GONE and VISIBLE.
		activity.findViewById(R.id.ibShowHide).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		activity.findViewById(R.id.ibShowHide).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
	}

	@Test
	public void noUsersNearFarWorkOrderAlerts() throws Exception {
		openMap();
		// The work order at position 8 has no user within range, so the search comes back empty
		// and an alert is shown.
		selectWorkOrder(8);
		tapInfoWindowButton(R.id.btnWONearByUsers_infoWindow);
		waitFor(() -> "No Users found nearby.".equals(alertText()));
	}

	@Test
	public void nearbyUsersNeedServerVersion11() throws Exception {
		// The version is set before the activity opens, and with 10.2 the nearby-users control
		// starts out hidden.
		setSetting("server_version", "10.2");
		openMap();
		assertEquals(View.GONE, activity.findViewById(R.id.rlNearByUsersBackView).getVisibility());
	}
}
