// Stand-in for AMap's PoiSearch (a server that can't be had): searches the places of poi_data.tsv for real
// (keyword/category in name or type, city, bound radius, nearest first, paged) and answers on the main thread;
// with no network it answers the network-failure code.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {

	public static class Query {
		private final String keyword;
		private final String category;
		private final String city;
		private int pageSize = 20;
		private int pageNum = 0;

		/** city: city name, city code, district or area code; null or "" = everywhere. */
		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.category = category;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/** Pages count from 0. */
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		/** The data has no discounts; false (no limit) is all it can do. */
		public void setLimitDiscount(boolean limit) {
		}

		/** The data has no group buys; false (no limit) is all it can do. */
		public void setLimitGroupbuy(boolean limit) {
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;
		private final boolean distanceSort;

		public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
			this.center = center;
			this.radius = radiusInMeters;
			this.distanceSort = isDistanceSort;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	private final Context context;
	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.context = context;
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	/** Searches and answers onPoiSearched(result, 0) on the main thread; offline (null, POI_NETWORK_ERROR). */
	public void searchPOIAsyn() {
		final boolean online = PoiData.online(context);
		final PoiResult result = online ? new PoiResult(query, search()) : null;
		final OnPoiSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onPoiSearched(result, online ? 0 : PoiData.POI_NETWORK_ERROR);
				}
			}
		});
	}

	private ArrayList<PoiItem> search() {
		final ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		boolean noWord = empty(query.keyword) && empty(query.category);
		if (noWord) {
			return found;
		}
		for (PoiData.Place p : PoiData.places()) {
			String words = p.name + ";" + p.type;
			if (!empty(query.keyword) && !words.contains(query.keyword.trim())) {
				continue;
			}
			if (!empty(query.category) && !words.contains(query.category.trim())) {
				continue;
			}
			if (!PoiData.inCity(p, query.city)) {
				continue;
			}
			int distance = -1;
			if (bound != null) {
				distance = PoiData.distance(bound.center.getLatitude(), bound.center.getLongitude(), p.lat, p.lng);
				if (distance > bound.radius) {
					continue;
				}
			}
			found.add(PoiData.item(p, distance));
		}
		if (bound != null && bound.distanceSort) {
			Collections.sort(found, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem a, PoiItem b) {
					return a.getDistance() - b.getDistance();
				}
			});
		}
		ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		int size = Math.max(query.pageSize, 1);
		for (int i = query.pageNum * size; i < found.size() && i < (query.pageNum + 1) * size; i++) {
			page.add(found.get(i));
		}
		return page;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
