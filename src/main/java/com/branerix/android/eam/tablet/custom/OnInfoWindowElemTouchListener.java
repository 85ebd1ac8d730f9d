/*
 * Tracks one press on an info-window view across touch events. A press runs from an ACTION_DOWN
 * inside the view through any ACTION_MOVE events, and the view's pressed state mirrors it. When
 * the press ends with an ACTION_UP inside the bounds, onClickConfirmed is called with the marker
 * given to setMarker.
 */
package com.branerix.android.eam.tablet.custom;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/** Touch listener of a view in a marker's info window: a touch released on the view confirms a click. */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
	private final View mView;
	private Marker mMarker;
	private boolean mPressed = false;

	public OnInfoWindowElemTouchListener(View view) {
		mView = view;
	}

	public void setMarker(Marker marker) {
		mMarker = marker;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean inside = event.getX() >= 0 && event.getX() <= mView.getWidth() && event.getY() >= 0
				&& event.getY() <= mView.getHeight();
		// This is computed before mPressed is reassigned, because an ACTION_UP always resets
		// mPressed to false.
		boolean confirmed = event.getActionMasked() == MotionEvent.ACTION_UP && mPressed && inside;
		// A move outside the view keeps the press, so only the bounds check at ACTION_UP decides
		// whether the click is confirmed.
		mPressed = event.getActionMasked() == MotionEvent.ACTION_DOWN ? inside
				: mPressed && event.getActionMasked() == MotionEvent.ACTION_MOVE;
		mView.setPressed(mPressed);
		if (confirmed) {
			onClickConfirmed(mView, mMarker);
		}
		return inside;
	}

	protected abstract void onClickConfirmed(View v, Marker marker);
}
