package com.google.android.gms.maps;

/*
 * Stand-in for Google Maps' com.google.android.gms.maps.UiSettings: keeps the zoom-controls flag,
 * which the map's text view shows.
 */
public final class UiSettings {
	private final GoogleMap map;
	private boolean zoomControlsEnabled = true;

	UiSettings(GoogleMap map) {
		this.map = map;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
		map.changed();
	}
}
