// Stand-in for AMap's Circle: a circle on the stand-in map.
package com.amap.api.maps.model;

public final class Circle {
	private final OverlayHost host;
	private final CircleOptions options;

	public Circle(CircleOptions options, OverlayHost host) {
		this.options = options;
		this.host = host;
	}

	public void remove() {
		host.remove(this);
	}

	public LatLng getCenter() {
		return options.center;
	}

	public double getRadius() {
		return options.radius;
	}

	public int getFillColor() {
		return options.fillColor;
	}

	public int getStrokeColor() {
		return options.strokeColor;
	}

	public float getStrokeWidth() {
		return options.strokeWidth;
	}
}
