package com.google.android.gms.maps;

/*
 * Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: a support-v4
 * Fragment (usable from a layout's <fragment> tag) whose GoogleMap keeps the camera and markers;
 * its view shows them as text, and a tap on it is a map click at the camera target.
 */

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment implements GoogleMap.OnChangeListener {

	private GoogleMap map;
	private TextView text;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public SupportMapFragment() {
	}

	/**
	 * This always gives a map, unlike the library, which gives null until the map is ready.
	 */
	public final GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap();
			map.setOnChangeListener(this);
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		text = new TextView(inflater.getContext());
		text.setBackgroundColor(Color.rgb(0xCC, 0xE5, 0xCC));
		text.setTextColor(Color.BLACK);
		text.setGravity(Gravity.CENTER);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMap().click();
			}
		});
		show();
		return text;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		text = null;
	}

	@Override
	public void onMapChanged(GoogleMap changed) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					show();
				}
			});
		}
	}

	private void show() {
		if (text != null) text.setText(getMap().describe());
	}
}
