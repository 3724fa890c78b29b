// Stand-in for Google Maps (play-services-maps needs Google Play services, which no machine here has).
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** A map fragment whose view is a plain placeholder and whose map keeps what it is given. */
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View placeholder = new View(inflater.getContext());
		placeholder.setBackgroundColor(Color.rgb(170, 210, 170));
		return placeholder;
	}

	/**
	 * Calls back at once, unlike Maps, which calls back later on the main thread.
	 */
	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(map);
	}
}
