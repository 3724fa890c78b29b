// Stand-in for Google Maps (play-services-maps needs Google Play services, which no machine here has).
package com.google.android.gms.maps.model;

/** A marker's icon: the default marker in one hue. */
public class BitmapDescriptor {
	public final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
