// Stand-in for Google Maps Android API (not served here).
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import com.google.android.gms.maps.model.LatLng;

public class Projection {
	final int width, height;
	final float density;
	final double centerX, centerY, scale;

	Projection(GoogleMap map) {
		View view = map.fragment.getView();
		width = view == null ? 0 : view.getWidth();
		height = view == null ? 0 : view.getHeight();
		density = (view == null ? Resources.getSystem() : view.getResources()).getDisplayMetrics().density;
		centerX = x(map.target);
		centerY = y(map.target);
		scale = 256 * Math.pow(2, map.zoom) * density;
	}

	// Web Mercator in world widths, offsets only; y grows south
	static double x(LatLng latLng) {
		return latLng.longitude / 360;
	}

	static double y(LatLng latLng) {
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latLng.latitude))));
		return -Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/**
	 * Assumes a map with no rotation or tilt, which the real projection takes into account.
	 */
	public Point toScreenLocation(LatLng location) {
		return new Point(width / 2 + (int) Math.round((x(location) - centerX) * scale),
				height / 2 + (int) Math.round((y(location) - centerY) * scale));
	}
}
