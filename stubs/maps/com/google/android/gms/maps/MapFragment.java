// Stand-in for Google Maps Android API (not served here).
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("deprecation")
public class MapFragment extends Fragment {
	private GoogleMap googleMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A plain tinted view stands in for the map the real fragment renders.
		View view = new View(inflater.getContext());
		view.setBackgroundColor(0xFFE8E6E1);
		return view;
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		if (googleMap == null) googleMap = new GoogleMap(this);
		final GoogleMap map = googleMap;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
