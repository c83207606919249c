// Stand-in for AMap's UiSettings: the stand-in map draws no zoom controls.
package com.amap.api.maps;

public class UiSettings {
	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
