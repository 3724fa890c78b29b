// Stand-in for Google Maps (play-services-maps needs Google Play services, which no machine here has).
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
	public static final float HUE_RED = 0.0f;
	public static final float HUE_GREEN = 120.0f;

	/**
	 * Needs no setup here, unlike Maps, which throws before initialization.
	 */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
