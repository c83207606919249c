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
	private final int errorCode;

	/** No fix (the setting gives no position): only the error code. */
	AMapLocation(int errorCode) {
		super("lbs");
		province = city = district = adCode = null;
		this.errorCode = errorCode;
	}

	AMapLocation(double latitude, double longitude, PoiData.Place place) {
		super("lbs");
		setLatitude(latitude);
		setLongitude(longitude);
		setTime(System.currentTimeMillis());
		province = place.province;
		city = place.city;
		district = place.district;
		adCode = place.adCode;
		errorCode = 0;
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

	/** 0 for a fix from the setting; non-zero when the setting gives no position. */
	public AMapLocException getAMapException() {
		return new AMapLocException(errorCode);
	}
}
