/*
 * Base of the Robolectric tests. Before each test it starts a plain-http StubServer on a free
 * port, points server_url at it, and resets the session's changed flag, work order and equipment;
 * after each test it stops the server. The static helpers drive the UI as a user would and run the
 * main looper after each action, so that posted work is handled.
 */
package com.branerix.android.eam.tablet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.tablet.custom.PullToRefreshListView;
import com.branerix.android.eam.tablet.custom.listview_custom;
import com.sun.net.httpserver.HttpServer;

import eamstub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Starts the server stand-in for each test and points the app's settings at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public abstract class AppTestBase {
	protected HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0, false);
		// Set before setSetting, which reaches the preferences through this context.
		Utility.sharedContext = RuntimeEnvironment.getApplication();
		setSetting("server_url", "http://localhost:" + server.getAddress().getPort());
		Utility.getSession().setisRecordChanged(false);
		Utility.getSession().setR5Events(new R5EVENTS());
		Utility.getSession().setR5objects(new R5OBJECTS());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	protected static void setSetting(String name, String value) {
		PreferenceManager.getDefaultSharedPreferences(Utility.sharedContext).edit().putString(name, value).commit();
	}

	/** Runs the main thread until the condition holds, as the app's answers arrive. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times with 10 ms sleeps between main-looper idles, about five seconds in
		// all, so answers posted from other threads get handled. The final assert fails the test
		// if the condition never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	protected static listview_custom list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	protected static int rows(listview_custom list) {
		return list.getList() == null ? 0 : list.getList().size();
	}

	/** Taps the list's row at the position, which counts the header row. */
	protected static void tapRow(listview_custom list, int position) {
		SystemClock.sleep(1500);
		// The row view is built from the adapter rather than taken from the on-screen children, so
		// any row can be tapped whether or not it has been laid out.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the latest dialog, after the second that a person takes, with that button. */
	protected static void answer(int button) {
		SystemClock.sleep(1500);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down from its top. */
	protected static void pullDown(View view) {
		// The pointer moves from y 10 to y 400, 390 pixels, which exceeds PullToRefreshBase's 60
		// dp threshold at any density below 6.5. The refresh fires only if the list was at its top
		// on the down event.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	protected static String alertText() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown, so waitFor conditions can poll before one
		// appears.
		return alert == null ? null : ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
