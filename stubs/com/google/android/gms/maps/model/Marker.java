package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a marker on a GoogleMap
 * stand-in; remove() takes it off its map.
 */
public final class Marker {

	/** What a marker tells its map when it is removed. */
	public interface Owner {
		void onMarkerRemoved(Marker marker);
	}

	private final Owner owner;
	private final LatLng position;
	private final String title;

	public Marker(Owner owner, MarkerOptions options) {
		this.owner = owner;
		this.position = options.getPosition();
		this.title = options.getTitle();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void remove() {
		owner.onMarkerRemoved(this);
	}

	@Override
	public String toString() {
		return "Marker{" + title + " " + position + "}";
	}
}
