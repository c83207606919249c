// Stand-in for AMap's Inputtips (a server that can't be had): suggests the names of poi_data.tsv that start
// with or contain the typed text and answers on the main thread; with no network it answers the network-failure code.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiData;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	private static final int MAX_TIPS = 10;

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	private final Context context;
	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** city: city name, city code or district, "" or null = everywhere. An empty keyword is an invalid argument. */
	public void requestInputtips(String keyword, String city) throws AMapException {
		if (keyword == null || keyword.trim().length() == 0) {
			throw new AMapException("无效的参数 - IllegalArgumentException");
		}
		final boolean online = PoiData.online(context);
		String word = keyword.trim();
		List<String> starting = new ArrayList<String>();
		List<String> containing = new ArrayList<String>();
		for (PoiData.Place p : PoiData.places()) {
			if (!PoiData.inCity(p, city) || starting.contains(p.name) || containing.contains(p.name)) {
				continue;
			}
			if (p.name.startsWith(word)) {
				starting.add(p.name);
			} else if (p.name.contains(word)) {
				containing.add(p.name);
			}
		}
		starting.addAll(containing);
		final List<Tip> tips = new ArrayList<Tip>();
		for (int i = 0; online && i < starting.size() && i < MAX_TIPS; i++) {
			tips.add(new Tip(starting.get(i)));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetInputtips(tips, online ? 0 : PoiData.NETWORK_ERROR);
				}
			}
		});
	}
}
