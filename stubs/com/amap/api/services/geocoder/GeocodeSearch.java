// Stand-in for AMap's GeocodeSearch (a server that can't be had): reverse-geocodes a point to the nearest
// place of poi_data.tsv and answers on the main thread; with no network it answers the network-failure code.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiData;

public class GeocodeSearch {
	/** Coordinate type of AMap (GCJ-02), the only one the data knows. */
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Context context;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers onRegeocodeSearched(result, 0) with the nearest place's province, city, district and address;
	 * offline (null, NETWORK_ERROR).
	 */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		final boolean online = PoiData.online(context);
		PoiData.Place p = PoiData.nearest(query.point.getLatitude(), query.point.getLongitude());
		final RegeocodeResult result = online ? new RegeocodeResult(new RegeocodeAddress(PoiData.formatAddress(p), p.district)) : null;
		final OnGeocodeSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onRegeocodeSearched(result, online ? 0 : PoiData.NETWORK_ERROR);
				}
			}
		});
	}
}
