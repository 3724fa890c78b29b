// Stand-in for Google Maps (play-services-maps needs Google Play services, which no machine here has).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** A map that draws nothing: it keeps the markers it is given and where its camera is. */
public class GoogleMap {
	public final List<MarkerOptions> markers = new ArrayList<>();
	public LatLng target;
	public float zoom;

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null)
			target = update.target;
		if (update.zoom != null)
			zoom = update.zoom;
	}

	/**
	 * Applies the move at once, unlike Maps, which animates it over time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}
}
