// Stand-in for AMap's MarkerOptions: what a new marker looks like and where it sits.
package com.amap.api.maps.model;

import java.util.ArrayList;

public final class MarkerOptions {
	LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/** The stand-in draws every marker as a dot centred on its position. */
	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	/** The stand-in draws every marker as a dot, not its icons. */
	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		return this;
	}

	/** The stand-in map has no perspective. */
	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	/** The stand-in map has no drag gesture. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	/** Frame period of animated icons; the stand-in draws no icons. */
	public MarkerOptions period(int period) {
		return this;
	}
}
