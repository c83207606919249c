// Stand-in for AMap's AMapLocalWeatherForecast: a forecast report. The app reads only its error state, and the
// stand-in device has no weather source, so it carries nothing else.
package com.amap.api.location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocalWeatherForecast {
	AMapLocalWeatherForecast() {
	}

	public AMapLocException getAMapException() {
		// A fixed code 0 here; AMap's report carries the query's own error.
		return new AMapLocException(0);
	}
}
