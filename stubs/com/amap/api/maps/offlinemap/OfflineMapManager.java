// Stand-in for AMap's OfflineMapManager (a server that can't be had): lists the provinces and cities of
// poi_data.tsv and records a city's download as done (kept in memory for the run), answering on the main thread.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class OfflineMapManager {

	public interface OfflineMapDownloadListener {
		/** status: an OfflineMapStatus; completeCode: percent done. */
		void onDownload(int status, int completeCode, String name);
	}

	private static final Set<String> downloaded = new HashSet<String>();

	private final OfflineMapDownloadListener listener;

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
	}

	/** Provinces in data order, each with its cities and their download state. */
	public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
		ArrayList<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();
		for (String[] row : PoiData.offlineCities()) {
			OfflineMapProvince province = null;
			for (OfflineMapProvince p : provinces) {
				if (p.getProvinceName().equals(row[0])) {
					province = p;
				}
			}
			if (province == null) {
				province = new OfflineMapProvince(row[0]);
				provinces.add(province);
			}
			boolean done;
			synchronized (downloaded) {
				done = downloaded.contains(row[1]);
			}
			province.getCityList().add(new OfflineMapCity(row[1], Long.parseLong(row[2]),
					done ? OfflineMapStatus.SUCCESS : OfflineMapStatus.NONE, done ? 100 : 0));
		}
		return provinces;
	}

	/** Records the city as downloaded and answers onDownload(SUCCESS, 100, city); an unknown city is an invalid argument. */
	public void downloadByCityName(final String city) throws AMapException {
		boolean known = false;
		for (String[] row : PoiData.offlineCities()) {
			known |= row[1].equals(city);
		}
		if (!known) {
			throw new AMapException("无效的参数 - IllegalArgumentException");
		}
		// Only one callback comes, already at 100 percent; AMap's manager reports the download's
		// states and percentages while it runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (downloaded) {
					downloaded.add(city);
				}
				if (listener != null) {
					listener.onDownload(OfflineMapStatus.SUCCESS, 100, city);
				}
			}
		});
	}
}
