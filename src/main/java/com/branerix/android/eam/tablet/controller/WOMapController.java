package com.branerix.android.eam.tablet.controller;

import android.content.Intent;
import android.location.Address;
import android.net.Uri;

import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.tablet.Utility;

import java.util.ArrayList;
import java.util.Locale;

/** Places the list's work orders on the map: AddMarkers and refreshMap of the observer. */
public class WOMapController extends WODataController {
	private GridData mGrid;

	/** Hands AddMarkers each work order's coordinates (null without them), address, number and description. */
	public void setWOMarkers(GridData grid) {
		mGrid = grid;
		ArrayList<Address> latLons = new ArrayList<Address>();
		ArrayList<String> addresses = new ArrayList<String>();
		ArrayList<String> numbers = new ArrayList<String>();
		ArrayList<String> descriptions = new ArrayList<String>();
		for (int row = 0; row < getRowCount(); row++) {
			latLons.add(getAddress(row));
			addresses.add(grid.getFieldAsString("EVT_ADDRESS", row));
			numbers.add(grid.getFieldAsString("EVT_CODE", row));
			descriptions.add(grid.getFieldAsString("EVT_DESC", row));
		}
		NotificationData data = new NotificationData("WOLatLons", latLons);
		data.userInfo.put("WOAddrs", addresses);
		data.userInfo.put("WONums", numbers);
		data.userInfo.put("WODescs", descriptions);
		notifyObserver("AddMarkers", data);
	}

	/**
	 * Hands refreshMap the work order's coordinates and its index among the work orders that have
	 * coordinates, or -1.
	 */
	public void refreshMap(String woNumber) {
		NotificationData data = new NotificationData("WOIndex", -1);
		for (int row = 0, located = 0; row < getRowCount(); row++) {
			Address address = getAddress(row);
			if (address != null && woNumber.equals(mGrid.getFieldAsString("EVT_CODE", row))) {
				data.userInfo.put("WOIndex", located);
				data.userInfo.put("WOAddr", address);
				break;
			}
			located += address != null ? 1 : 0;
		}
		notifyObserver("refreshMap", data);
	}

	/** Fills the session's work order from the row of {work order number, address}. */
	public void setModel(String[] woNumberAndAddress) {
		for (int row = 0; row < getRowCount(); row++) {
			if (woNumberAndAddress[0].equals(mGrid.getFieldAsString("EVT_CODE", row))) {
				setModel(mGrid, row + 1);
			}
		}
	}

	/** Starts the maps app with directions to the location. */
	public void getDirection_SelWO_wLatLon(String latitude, String longitude) {
		Utility.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://maps.google.com/maps?daddr=" + latitude + "," + longitude)));
	}

	private int getRowCount() {
		return mGrid == null || mGrid.fieldValues == null ? 0 : mGrid.fieldValues.size();
	}

	private Address getAddress(int row) {
		Double latitude = toDouble(mGrid.getFieldAsString("EVT_LATITUDE", row));
		Double longitude = toDouble(mGrid.getFieldAsString("EVT_LONGITUDE", row));
		if (latitude == null || longitude == null) {
			return null;
		}
		Address address = new Address(Locale.getDefault());
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return address;
	}
}
