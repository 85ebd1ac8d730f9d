/*
 * Gives every screen the shared pieces: onCreate and onResume record the app context and the
 * screen in front for Utility, and onCreate stores the device id and resets the list paging
 * position. The progress dialog is shown and dismissed by DataController around each server
 * request. Subclasses hand their search menu item to setupSearch and override onSearch to react to
 * it.
 */
package com.branerix.android.eam.tablet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.tablet.Utility;

/** Base of the app's screens: alerts, progress, keyboard and the action-bar search. */
public class EAMBaseActivity extends Activity {
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.sharedContext = getApplicationContext();
		// Utility.showAlertBox and the controllers' progress calls go to this screen.
		Utility.currentActivity = this;
		Variables.DEVICE_ID = GenericUtility.getstrfromstrField(
				Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		// A list screen opens on its first page.
		Variables.REC_POS_WO_EQUIP = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to an earlier screen makes it the target of alerts and progress again.
		Utility.currentActivity = this;
	}

	public void showAlertBox(String text) {
		new AlertDialog.Builder(this).setMessage(text)
				.setPositiveButton(GenericUtility.getString("OK"), null).show();
	}

	public void showHideProgress(boolean show) {
		// Keeping the dialog in mProgress makes repeated calls harmless: a second show while one
		// is up does nothing, and a hide with none up does nothing.
		if (show && mProgress == null) {
			mProgress = ProgressDialog.show(this, null, GenericUtility.getString("Loading..."));
		} else if (!show && mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	public void hideKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				getWindow().getDecorView().getWindowToken(), 0);
	}

	/** Wires the action-bar search: a submitted text, or null when the search closes, reaches onSearch. */
	protected void setupSearch(MenuItem searchItem) {
		((SearchView) searchItem.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				onSearch(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to the SearchView's default handling, so a search
				// only runs on submit.
				return false;
			}
		});
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// A closed search passes null so that the screen reloads its list unfiltered;
				// returning true lets the item collapse.
				onSearch(null);
				return true;
			}
		});
	}

	/**
	 * Does nothing here; the work order and equipment screens override it.
	 */
	protected void onSearch(String searchText) {
	}
}
