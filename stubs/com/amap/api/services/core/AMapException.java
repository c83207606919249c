// Stand-in for AMap's checked AMapException of the search services (also thrown by the offline-map stand-in).
package com.amap.api.services.core;

public class AMapException extends Exception {
	private static final long serialVersionUID = 1L;

	public AMapException(String message) {
		super(message);
	}
}
