// Stand-in for AMap's search servers: loads the places and the offline-map city list of poi_data.tsv
// (beside this file, on the classpath) for the location, POI search, geocoder, input-tip and offline-map stand-ins.
package com.amap.api.services.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class PoiData {

	/** The rCode that the app's POI listener (util.MyOnPoiSearchListener) reads as a network failure. */
	public static final int POI_NETWORK_ERROR = 32;
	/** The rCode that the app's reverse-geocode listener (FragmentNearMap) reads as a network failure. */
	public static final int NETWORK_ERROR = 27;

	/** One point of interest of the data file. */
	public static final class Place {
		public String name, type, address, tel, province, city, cityCode, district, adCode;
		public double lat, lng;
	}

	private static List<Place> places;
	// {province, city, size in bytes}
	private static List<String[]> cities;

	private PoiData() {
	}

	public static synchronized List<Place> places() {
		load();
		return places;
	}

	public static synchronized List<String[]> offlineCities() {
		load();
		return cities;
	}

	private static void load() {
		if (places != null) {
			return;
		}
		List<Place> p = new ArrayList<Place>();
		List<String[]> c = new ArrayList<String[]>();
		InputStream is = PoiData.class.getClassLoader().getResourceAsStream("com/amap/api/services/core/poi_data.tsv");
		if (is == null) {
			throw new IllegalStateException("poi_data.tsv not on the classpath");
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t", -1);
				if ("poi".equals(f[0])) {
					Place place = new Place();
					place.name = f[1];
					place.type = f[2];
					place.address = f[3];
					place.tel = f[4];
					place.lat = Double.parseDouble(f[5]);
					place.lng = Double.parseDouble(f[6]);
					place.province = f[7];
					place.city = f[8];
					place.cityCode = f[9];
					place.district = f[10];
					place.adCode = f[11];
					p.add(place);
				} else if ("city".equals(f[0])) {
					c.add(new String[] { f[1], f[2], f[3] });
				}
			}
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		places = p;
		cities = c;
	}

	/** True when the device's mobile or wifi network is connected or connecting: the servers can be reached. */
	public static boolean online(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type = ConnectivityManager.TYPE_MOBILE; type <= ConnectivityManager.TYPE_WIFI; type++) {
			NetworkInfo info = cm.getNetworkInfo(type);
			if (info != null && (info.getState() == NetworkInfo.State.CONNECTED || info.getState() == NetworkInfo.State.CONNECTING)) {
				return true;
			}
		}
		return false;
	}

	/** Distance in metres on the earth's surface. */
	public static int distance(double lat1, double lng1, double lat2, double lng2) {
		double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
		double dLat = r2 - r1, dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(r1) * Math.cos(r2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	public static Place nearest(double lat, double lng) {
		Place best = null;
		int bestDistance = Integer.MAX_VALUE;
		for (Place p : places()) {
			int d = distance(lat, lng, p.lat, p.lng);
			if (d < bestDistance) {
				best = p;
				bestDistance = d;
			}
		}
		return best;
	}

	/** True when the city is empty or names the place's city, city code, district, area code or province. */
	public static boolean inCity(Place p, String city) {
		if (city == null || city.trim().length() == 0) {
			return true;
		}
		city = city.trim();
		String[] names = { p.cityCode, p.adCode, p.city, p.district, p.province };
		for (String name : names) {
			if (name.equals(city) || name.startsWith(city)) {
				return true;
			}
		}
		return false;
	}

	/** Province, city (when it differs from the province) and street address, e.g. 重庆市渝中区民权路28号. */
	public static String formatAddress(Place p) {
		return p.province + (p.city.equals(p.province) ? "" : p.city) + p.address;
	}

	public static PoiItem item(Place p, int distance) {
		return new PoiItem(new LatLonPoint(p.lat, p.lng), p.name, p.address, p.tel, distance);
	}
}
