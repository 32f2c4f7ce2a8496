package com.google.android.gms.maps;

/*
 * Stand-in for Google Maps' com.google.android.gms.maps.UiSettings: takes the zoom-controls flag;
 * the map's text view has no zoom controls, so the flag is not kept.
 */
public final class UiSettings {
	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
