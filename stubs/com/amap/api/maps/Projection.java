// Stand-in for AMap's Projection: maps the MapView's pixels linearly around the camera target
// (north up, 256-pixel world at zoom 0, as web maps are drawn).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
	private final AMap map;

	Projection(AMap map) {
		this.map = map;
	}

	/** Degrees of longitude per pixel at the camera's zoom. */
	private double degreesPerPixel() {
		CameraPosition camera = map.getCameraPosition();
		float density = map.getMapView().getResources().getDisplayMetrics().density;
		return 360.0 / (256 * density * Math.pow(2, camera.zoom));
	}

	private double latitudeScale() {
		return Math.cos(Math.toRadians(map.getCameraPosition().target.latitude));
	}

	/** Pixel of the MapView (its own coordinates) to map coordinate. */
	public LatLng fromScreenLocation(Point point) {
		MapView view = map.getMapView();
		LatLng target = map.getCameraPosition().target;
		double d = degreesPerPixel();
		double lng = target.longitude + (point.x - view.getWidth() / 2.0) * d;
		double lat = target.latitude - (point.y - view.getHeight() / 2.0) * d * latitudeScale();
		return new LatLng(lat, lng);
	}

	/**
	 * Package-private in this stub, while AMap's Projection offers toScreenLocation publicly.
	 */
	Point toScreenLocation(LatLng latLng) {
		MapView view = map.getMapView();
		LatLng target = map.getCameraPosition().target;
		double d = degreesPerPixel();
		double x = view.getWidth() / 2.0 + (latLng.longitude - target.longitude) / d;
		double y = view.getHeight() / 2.0 - (latLng.latitude - target.latitude) / (d * latitudeScale());
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	/** Metres to pixels at the camera target. */
	float toPixels(double metres) {
		return (float) (metres / (111320 * latitudeScale() * degreesPerPixel()));
	}
}
