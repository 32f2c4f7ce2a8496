package com.google.android.gms.maps;

/*
 * Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: keeps the camera and the
 * markers, and tells its SupportMapFragment to show them as text. moveCamera and animateCamera
 * both apply the change at once. Tests read getCameraPosition() and getMarkers().
 */

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Owner {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	/** Called when anything shown changes. */
	interface OnChangeListener {
		void onMapChanged(GoogleMap map);
	}

	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2.0f, 0, 0);
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private OnMapClickListener clickListener;
	private OnChangeListener changeListener;

	GoogleMap() {
	}

	public final CameraPosition getCameraPosition() {
		synchronized (this) {
			return camera;
		}
	}

	/**
	 * Here any thread may call this; the library's map must be used on the main thread.
	 */
	public final void moveCamera(CameraUpdate update) {
		synchronized (this) {
			camera = update.applyTo(camera);
		}
		changed();
	}

	public final void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		synchronized (this) {
			markers.add(marker);
		}
		changed();
		return marker;
	}

	/** The markers on the map, oldest first. */
	public final List<Marker> getMarkers() {
		synchronized (this) {
			return new ArrayList<Marker>(markers);
		}
	}

	@Override
	public void onMarkerRemoved(Marker marker) {
		synchronized (this) {
			markers.remove(marker);
		}
		changed();
	}

	public final UiSettings getUiSettings() {
		return uiSettings;
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	/** A tap on the map's view: reported at the camera target, the point in its centre. */
	void click() {
		if (clickListener != null) clickListener.onMapClick(getCameraPosition().target);
	}

	void setOnChangeListener(OnChangeListener listener) {
		changeListener = listener;
		changed();
	}

	void changed() {
		if (changeListener != null) changeListener.onMapChanged(this);
	}

	/** The text the map's view shows. */
	String describe() {
		CameraPosition c = getCameraPosition();
		StringBuilder sb = new StringBuilder();
		sb.append("Map ").append(String.format("%.5f, %.5f", c.target.latitude, c.target.longitude));
		sb.append(" zoom ").append(c.zoom).append(" tilt ").append(c.tilt);
		for (Marker m : getMarkers()) {
			sb.append("\n\u25cf ").append(m.getTitle() != null ? m.getTitle() : "")
					.append(String.format(" (%.5f, %.5f)", m.getPosition().latitude, m.getPosition().longitude));
		}
		return sb.toString();
	}
}
