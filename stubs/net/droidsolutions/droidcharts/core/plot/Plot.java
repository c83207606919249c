// Stand-in for droidcharts' Plot: a chart's drawing area with its background.
package net.droidsolutions.droidcharts.core.plot;

import android.graphics.Canvas;
import android.graphics.Paint;

import net.droidsolutions.droidcharts.awt.Rectangle2D;

public abstract class Plot {

	private Paint backgroundPaint;

	public void setBackgroundPaint(Paint paint) {
		this.backgroundPaint = paint;
	}

	public void draw(Canvas canvas, Rectangle2D area) {
		if (backgroundPaint != null) {
			canvas.drawRect((float) area.getX(), (float) area.getY(),
					(float) (area.getX() + area.getWidth()), (float) (area.getY() + area.getHeight()),
					backgroundPaint);
		}
	}
}
