package com.branerix.android.eam.tablet.custom;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Holds the map. The map draws an info window as a picture, so a touch on the open window is
 * routed here to the window's own views, such as its buttons.
 */
public class MapWrapperLayout extends RelativeLayout {
	private GoogleMap mMap;
	/** Pixels between a marker's position and the bottom of its info window. */
	private int mBottomOffsetPixels;
	private Marker mMarker;
	private View mInfoWindow;

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(GoogleMap map, int bottomOffsetPixels) {
		mMap = map;
		mBottomOffsetPixels = bottomOffsetPixels;
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		mMarker = marker;
		mInfoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = false;
		if (mMarker != null && mMarker.isInfoWindowShown() && mMap != null && mInfoWindow != null) {
			// The window stands centred above the marker, its bottom mBottomOffsetPixels above it.
			Point point = mMap.getProjection().toScreenLocation(mMarker.getPosition());
			MotionEvent windowEvent = MotionEvent.obtain(event);
			windowEvent.offsetLocation(-point.x + mInfoWindow.getWidth() / 2,
					-point.y + mInfoWindow.getHeight() + mBottomOffsetPixels);
			handled = mInfoWindow.dispatchTouchEvent(windowEvent);
			windowEvent.recycle();
		}
		return handled || super.dispatchTouchEvent(event);
	}
}
