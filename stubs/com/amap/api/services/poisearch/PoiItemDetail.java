// Stand-in for AMap's PoiItemDetail: only a parameter type of OnPoiSearchListener (detail searches are never made).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
