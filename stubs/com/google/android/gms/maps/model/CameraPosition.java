package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.CameraPosition: an immutable
 * camera (target, zoom, tilt, bearing).
 */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	/**
	 * Unlike Google Maps, tilt is not range-checked and bearing not wrapped.
	 */
	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		if (target == null) throw new NullPointerException("null camera target");
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt
				+ ", bearing=" + bearing + "}";
	}
}
