package com.google.android.gms.maps;

/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: a change of camera that
 * GoogleMap.moveCamera / animateCamera applies to the current position.
 */

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final CameraPosition position;
	private final LatLng target;

	/** position != null: go to that camera; otherwise keep zoom, tilt and bearing and move to target. */
	CameraUpdate(CameraPosition position, LatLng target) {
		this.position = position;
		this.target = target;
	}

	CameraPosition applyTo(CameraPosition current) {
		if (position != null) return position;
		return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
	}
}
