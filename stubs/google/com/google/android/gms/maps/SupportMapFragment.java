// Stand-in for Google Maps v2's SupportMapFragment: shows an empty view and hands out a GoogleMap once the
// fragment is created. Plain replacement so the app's code runs here.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;
	private final List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>();

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (map == null) {
			map = new GoogleMap();
		}
		for (OnMapReadyCallback callback : callbacks) {
			callback.onMapReady(map);
		}
		callbacks.clear();
	}

	/**
	 * No main-thread check; the library throws when called off the main thread.
	 */
	public void getMapAsync(OnMapReadyCallback callback) {
		if (map != null) {
			callback.onMapReady(map);
		} else {
			callbacks.add(callback);
		}
	}
}
