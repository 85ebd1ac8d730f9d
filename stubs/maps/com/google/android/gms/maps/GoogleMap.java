// Stand-in for Google Maps Android API (not served here).
package com.google.android.gms.maps;

import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();
		void onCancel();
	}

	final MapFragment fragment;
	final List<Marker> markers = new ArrayList<>();
	public InfoWindowAdapter infoWindowAdapter;
	public Marker shownMarker; // only one window is open
	LatLng target = new LatLng(0, 0);
	float zoom = 2;

	GoogleMap(MapFragment fragment) {
		this.fragment = fragment;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, this);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		LatLngBounds bounds = update.bounds;
		if (bounds == null) {
			if (update.target != null) target = update.target;
			if (!Float.isNaN(update.zoom)) zoom = update.zoom;
			return;
		}
		target = bounds.getCenter();
		Projection projection = new Projection(this);
		double scale = Math.min((projection.width - 2 * update.padding) / (Projection.x(bounds.northeast) - Projection.x(bounds.southwest)),
				(projection.height - 2 * update.padding) / (2 * Math.max(Projection.y(bounds.southwest) - projection.centerY,
						projection.centerY - Projection.y(bounds.northeast)))) / 256 / projection.density,
				fitZoom = Math.log(scale) / Math.log(2);
		// Where the real map throws for a bounds update on a view with no size, this stub still
		// moves the target and keeps the zoom.
		if (Double.isFinite(fitZoom)) zoom = (float) fitZoom; // else no size, no room or a single point
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * Moves at once and calls onFinish before returning, while the real map animates over the
	 * duration and reports later.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) callback.onFinish();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	public List<Marker> getMarkers() {
		return new ArrayList<>(markers);
	}
}
