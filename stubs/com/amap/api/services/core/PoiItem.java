// Stand-in for AMap's PoiItem: one point of interest of a search result.
package com.amap.api.services.core;

public class PoiItem {
	private final LatLonPoint point;
	private final String title;
	private final String snippet;
	private final String tel;
	private final int distance;

	public PoiItem(LatLonPoint point, String title, String snippet, String tel, int distance) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
		this.tel = tel;
		this.distance = distance;
	}

	public String getTitle() {
		return title;
	}

	/** The address. */
	public String getSnippet() {
		return snippet;
	}

	public String getTel() {
		return tel;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	/** Metres from the centre of the search bound, -1 without a bound. */
	public int getDistance() {
		return distance;
	}

	/** The data holds no web sites. */
	public String getWebsite() {
		return "";
	}
}
