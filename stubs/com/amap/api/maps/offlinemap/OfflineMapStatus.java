// Stand-in for AMap's OfflineMapStatus: download states of an offline city map.
package com.amap.api.maps.offlinemap;

public final class OfflineMapStatus {
	/** Not downloaded. */
	public static final int NONE = 0;
	/** Downloaded. */
	public static final int SUCCESS = 4;

	private OfflineMapStatus() {
	}
}
