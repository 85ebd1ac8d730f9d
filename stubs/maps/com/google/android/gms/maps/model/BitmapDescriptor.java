// Stand-in for Google Maps Android API (not served here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int id; // drawable resource id

	BitmapDescriptor(int id) {
		this.id = id;
	}
}
