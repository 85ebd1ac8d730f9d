// Stand-in for Google Maps Android API (not served here).
package com.google.android.gms.maps.model;

import android.view.View;
import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	final LatLng position;
	final String title;
	final BitmapDescriptor icon;
	final GoogleMap map;

	public Marker(MarkerOptions options, GoogleMap map) {
		position = options.position;
		title = options.title;
		icon = options.icon;
		this.map = map;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}

	/**
	 * Lays out the adapter's view without drawing it, where the real map renders the window above
	 * the marker.
	 */
	public void showInfoWindow() {
		GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
		View view = adapter == null ? null : adapter.getInfoWindow(this);
		if (view == null && adapter != null) view = adapter.getInfoContents(this);
		if (view != null) {
			int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(spec, spec);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		map.shownMarker = this;
	}

	public void hideInfoWindow() {
		if (map.shownMarker == this) map.shownMarker = null;
	}

	public boolean isInfoWindowShown() {
		return map.shownMarker == this;
	}
}
