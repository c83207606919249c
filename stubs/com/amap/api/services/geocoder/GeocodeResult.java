// Stand-in for AMap's GeocodeResult: only a parameter type of OnGeocodeSearchListener (forward geocoding is never asked).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
