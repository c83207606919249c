// Stand-in for AMap's LocationManagerProxy (a device): reports one position, taken from the system properties
// amap.lat / amap.lng (default: 解放碑, 重庆), posted on the main thread shortly after each request, with the
// province, city, district and city code of the nearest place in poi_data.tsv. An empty amap.lat means no fix
// (error code 12).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiData;

import java.util.HashMap;

public class LocationManagerProxy {
	static final String DEFAULT_LAT = "29.5575";
	static final String DEFAULT_LNG = "106.5774";
	private static final long FIX_DELAY_MS = 300;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<AMapLocationListener, Runnable> pending = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		// A new proxy comes back on every call here, unlike AMap's getInstance, which hands back
		// one shared proxy; so removeUpdates or destroy on one proxy does not cancel a fix asked
		// of another.
		return new LocationManagerProxy();
	}

	/** One fix is reported; the interval and distance are accepted as given. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		Runnable fix = new Runnable() {
			@Override
			public void run() {
				pending.remove(listener);
				listener.onLocationChanged(locate());
			}
		};
		pending.put(listener, fix);
		handler.postDelayed(fix, FIX_DELAY_MS);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	/** type 1 = live weather, otherwise forecast; answered once, on the main thread. */
	public void requestWeatherUpdates(final int type, final AMapLocalWeatherListener listener) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (type == 1) {
					listener.onWeatherLiveSearched(new AMapLocalWeatherLive());
				} else {
					listener.onWeatherForecaseSearched(new AMapLocalWeatherForecast());
				}
			}
		}, FIX_DELAY_MS);
	}

	/** There is no GPS here; the one source is the setting. */
	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable fix = pending.remove(listener);
		if (fix != null) {
			handler.removeCallbacks(fix);
		}
	}

	public void destory() {
		handler.removeCallbacksAndMessages(null);
		pending.clear();
	}

	public void destroy() {
		destory();
	}

	private static AMapLocation locate() {
		if (System.getProperty("amap.lat", DEFAULT_LAT).length() == 0) {
			return new AMapLocation(12);
		}
		double lat = Double.parseDouble(System.getProperty("amap.lat", DEFAULT_LAT));
		double lng = Double.parseDouble(System.getProperty("amap.lng", DEFAULT_LNG));
		return new AMapLocation(lat, lng, PoiData.nearest(lat, lng));
	}
}
