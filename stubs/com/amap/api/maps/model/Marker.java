// Stand-in for AMap's Marker: a point on the stand-in map with a title and an info window.
package com.amap.api.maps.model;

public final class Marker {
	private final OverlayHost host;
	private LatLng position;
	private String title;

	public Marker(MarkerOptions options, OverlayHost host) {
		this.host = host;
		this.position = options.position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** null until setTitle. */
	public String getTitle() {
		return title;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		host.refresh();
	}

	/** null until a position is given. */
	public LatLng getPosition() {
		return position;
	}

	/** Shows the view of the map's InfoWindowAdapter for this marker inside the MapView. */
	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return host.isInfoWindowShown(this);
	}

	/** Removes the marker from its map; harmless when the map was cleared before. */
	public void destroy() {
		host.remove(this);
	}
}
