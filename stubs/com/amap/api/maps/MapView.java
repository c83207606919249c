// Stand-in for AMap's MapView (a renderer): holds one AMap, draws a plain background with its circles and its
// markers as dots, shows the info window as a child view, and turns a tap into a marker or map click.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
	private final AMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		map = new AMap(this);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.release();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(map.isTrafficEnabled() ? Color.rgb(0xE8, 0xF0, 0xE0) : Color.rgb(0xF2, 0xEF, 0xE6));
		Projection projection = map.getProjection();
		for (Circle circle : map.circles) {
			if (circle.getCenter() == null) {
				continue;
			}
			Point c = projection.toScreenLocation(circle.getCenter());
			float r = projection.toPixels(circle.getRadius());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(circle.getFillColor());
			canvas.drawCircle(c.x, c.y, r, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(circle.getStrokeWidth());
			paint.setColor(circle.getStrokeColor());
			canvas.drawCircle(c.x, c.y, r, paint);
		}
		float radius = 6 * getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.FILL);
		for (Marker marker : map.markers) {
			if (marker.getPosition() == null) {
				continue;
			}
			Point p = projection.toScreenLocation(marker.getPosition());
			// Titled (search result) markers red, the untitled position marker blue.
			paint.setColor(marker.getTitle() == null ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0xE5, 0x39, 0x35));
			canvas.drawCircle(p.x, p.y, radius, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every finger-up counts as a tap here, even at the end of a drag, because this stub has
		// no pan or zoom gesture, unlike AMap's MapView.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			map.tap(event.getX(), event.getY());
		}
		return true;
	}
}
