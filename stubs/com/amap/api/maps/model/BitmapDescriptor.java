// Stand-in for AMap's BitmapDescriptor: names a marker image (a drawable resource).
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
