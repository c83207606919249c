// Stand-in for AMap's AMapLocation: a fix with the address fields of the nearest place; extras hold
// "citycode" and "desc" (the address).
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.services.core.PoiData;

public class AMapLocation extends Location {
	private final String province;
	private final String city;
	private final String district;
	private final String adCode;

	AMapLocation(double latitude, double longitude, PoiData.Place place) {
		super("lbs");
		setLatitude(latitude);
		setLongitude(longitude);
		setTime(System.currentTimeMillis());
		province = place.province;
		city = place.city;
		district = place.district;
		adCode = place.adCode;
		Bundle extras = new Bundle();
		extras.putString("citycode", place.cityCode);
		extras.putString("desc", PoiData.formatAddress(place));
		setExtras(extras);
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAdCode() {
		return adCode;
	}

	/** The setting always gives a fix: error code 0. */
	public AMapLocException getAMapException() {
		return new AMapLocException(0);
	}
}
