// Stand-in for AMap's PoiOverlay: only a field type in the app (never created), so it has no members.
package com.amap.api.maps.overlay;

public class PoiOverlay {
}
