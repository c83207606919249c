// Stand-in internals (not AMap API): how a Marker or Circle reaches the map that holds it.
package com.amap.api.maps.model;

public interface OverlayHost {
	void showInfoWindow(Marker marker);

	boolean isInfoWindowShown(Marker marker);

	void remove(Object overlay);

	void refresh();
}
