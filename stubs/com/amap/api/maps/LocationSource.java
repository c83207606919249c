// Stand-in for AMap's LocationSource: implemented by the app's MyLocationSource, which no map is ever given.
package com.amap.api.maps;

public interface LocationSource {
	void activate(LocationSource.OnLocationChangedListener listener);

	void deactivate();

	/** No member of it is used. */
	interface OnLocationChangedListener {
	}
}
