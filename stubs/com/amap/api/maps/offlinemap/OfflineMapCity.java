// Stand-in for AMap's OfflineMapCity: a city's offline map package and its download state.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
	private final String city;
	private final long size;
	private final int state;
	private final int completeCode;

	OfflineMapCity(String city, long size, int state, int completeCode) {
		this.city = city;
		this.size = size;
		this.state = state;
		this.completeCode = completeCode;
	}

	public String getCity() {
		return city;
	}

	/** Bytes. */
	public long getSize() {
		return size;
	}

	/** An OfflineMapStatus. */
	public int getState() {
		return state;
	}

	/** Percent downloaded. */
	public int getcompleteCode() {
		return completeCode;
	}
}
