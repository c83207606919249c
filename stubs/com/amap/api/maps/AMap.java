// Stand-in for AMap's AMap (a renderer): keeps the markers, circles and camera of its MapView, shows info
// windows inside the MapView and calls the listeners back on the main thread.
// Test hooks: clickMarker(Marker) does what a tap on the marker does, getMapScreenMarkers() lists the markers,
// getCameraPosition() and isTrafficEnabled() tell the state; a click on a shown info window (any of its views)
// calls the OnInfoWindowClickListener.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.OverlayHost;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMarkerClickListener {
		/** true = consumed; false lets the map show the marker's info window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	/** Only a parameter type here (callers pass null). */
	public interface CancelableCallback {
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final Projection projection = new Projection(this);
	final ArrayList<Marker> markers = new ArrayList<Marker>();
	final ArrayList<Circle> circles = new ArrayList<Circle>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
	private boolean trafficEnabled;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener cameraChangeListener;
	private Marker infoMarker;
	private View infoView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable cameraFinish = new Runnable() {
		@Override
		public void run() {
			if (cameraChangeListener != null) {
				cameraChangeListener.onCameraChange(camera);
				cameraChangeListener.onCameraChangeFinish(camera);
			}
		}
	};

	private final OverlayHost host = new OverlayHost() {
		@Override
		public void showInfoWindow(Marker marker) {
			AMap.this.showInfoWindow(marker);
		}

		@Override
		public boolean isInfoWindowShown(Marker marker) {
			return infoMarker == marker;
		}

		@Override
		public void remove(Object overlay) {
			if (overlay == infoMarker) {
				hideInfoWindow();
			}
			markers.remove(overlay);
			circles.remove(overlay);
			mapView.invalidate();
		}

		@Override
		public void refresh() {
			placeInfoWindow();
			mapView.invalidate();
		}
	};

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	MapView getMapView() {
		return mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		return projection;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, host);
		markers.add(marker);
		mapView.invalidate();
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, host);
		circles.add(circle);
		mapView.invalidate();
		return circle;
	}

	/** Removes all markers and circles. */
	public void clear() {
		hideInfoWindow();
		markers.clear();
		circles.clear();
		mapView.invalidate();
	}

	/**
	 * Moves the camera at once and, when the duration is over, calls onCameraChange and onCameraChangeFinish
	 * with the camera of that moment. A new move cancels the callback of the one before.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		// The callback is ignored here, unlike AMap, whose animateCamera calls the callback's
		// onFinish or onCancel when the move ends or is cut short.
		camera = update.position;
		placeInfoWindow();
		mapView.invalidate();
		handler.removeCallbacks(cameraFinish);
		handler.postDelayed(cameraFinish, durationMs);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
		mapView.invalidate();
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	/** What a tap on the marker does: the OnMarkerClickListener, then the info window unless it consumed the click. */
	public void clickMarker(Marker marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}

	/** Markers on the map, oldest first. */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** A tap on the MapView at view pixel (x, y): the marker under it, else the OnMapClickListener. */
	void tap(float x, float y) {
		float slop = 24 * mapView.getResources().getDisplayMetrics().density;
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			if (marker.getPosition() == null) {
				continue;
			}
			android.graphics.Point p = projection.toScreenLocation(marker.getPosition());
			if (Math.abs(p.x - x) <= slop && Math.abs(p.y - y) <= slop) {
				clickMarker(marker);
				return;
			}
		}
		hideInfoWindow();
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new android.graphics.Point((int) x, (int) y)));
		}
	}

	private void showInfoWindow(final Marker marker) {
		hideInfoWindow();
		// With no adapter this stub shows no window at all, while AMap then draws its default
		// window with the marker's title and snippet.
		if (infoWindowAdapter == null) {
			return;
		}
		View view = infoWindowAdapter.getInfoWindow(marker);
		if (view == null) {
			view = infoWindowAdapter.getInfoContents(marker);
		}
		if (view == null) {
			return;
		}
		listenForClicks(view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		infoMarker = marker;
		infoView = view;
		mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
		placeInfoWindow();
	}

	/** A tap anywhere on the window is a window click, unless a view of it has its own listener. */
	private static void listenForClicks(View view, View.OnClickListener listener) {
		if (!view.hasOnClickListeners()) {
			view.setOnClickListener(listener);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				listenForClicks(group.getChildAt(i), listener);
			}
		}
	}

	/** The window sits centred above its marker (at the view centre while the marker has no position). */
	private void placeInfoWindow() {
		if (infoView == null) {
			return;
		}
		android.graphics.Point p = infoMarker.getPosition() == null ? new android.graphics.Point(mapView.getWidth() / 2,
				mapView.getHeight() / 2) : projection.toScreenLocation(infoMarker.getPosition());
		infoView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) infoView.getLayoutParams();
		lp.leftMargin = p.x - infoView.getMeasuredWidth() / 2;
		lp.topMargin = p.y - infoView.getMeasuredHeight() - (int) (12 * mapView.getResources().getDisplayMetrics().density);
		infoView.setLayoutParams(lp);
	}

	private void hideInfoWindow() {
		if (infoView != null) {
			mapView.removeView(infoView);
		}
		infoView = null;
		infoMarker = null;
	}

	/** MapView.onDestroy: no more callbacks. */
	void release() {
		handler.removeCallbacks(cameraFinish);
		clear();
	}
}
