// Stand-in for droidcharts' JFreeChart: a chart (background, optional border, one plot) drawn onto an android Canvas.
package net.droidsolutions.droidcharts.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import net.droidsolutions.droidcharts.awt.Rectangle2D;
import net.droidsolutions.droidcharts.core.plot.Plot;

public class JFreeChart {

	private final Plot plot;
	private Paint backgroundPaint;
	private boolean borderVisible = true;

	public JFreeChart(Plot plot) {
		this.plot = plot;
	}

	public void setBackgroundPaint(Paint paint) {
		this.backgroundPaint = paint;
	}

	public void setBorderVisible(boolean visible) {
		this.borderVisible = visible;
	}

	public Plot getPlot() {
		return plot;
	}

	public void draw(Canvas canvas, Rectangle2D area) {
		float left = (float) area.getX();
		float top = (float) area.getY();
		float right = (float) (area.getX() + area.getWidth());
		float bottom = (float) (area.getY() + area.getHeight());
		if (backgroundPaint != null) {
			canvas.drawRect(left, top, right, bottom, backgroundPaint);
		}
		plot.draw(canvas, area);
		if (borderVisible) {
			Paint border = new Paint();
			border.setStyle(Paint.Style.STROKE);
			border.setColor(Color.BLACK);
			canvas.drawRect(left, top, right - 1, bottom - 1, border);
		}
	}
}
