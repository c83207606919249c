// Stand-in for droidcharts' PiePlot: draws the dataset's slices as arcs proportional to their values.
package net.droidsolutions.droidcharts.core.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.List;

import net.droidsolutions.droidcharts.awt.Font;
import net.droidsolutions.droidcharts.awt.Rectangle2D;
import net.droidsolutions.droidcharts.core.data.DefaultPieDataset;
import net.droidsolutions.droidcharts.core.labels.PieSectionLabelGenerator;

public class PiePlot extends Plot {

	private static final int[] PALETTE = { Color.rgb(0x33, 0x66, 0xCC), Color.rgb(0xDC, 0x39, 0x12),
			Color.rgb(0xFF, 0x99, 0x00), Color.rgb(0x10, 0x96, 0x18), Color.rgb(0x99, 0x00, 0x99),
			Color.rgb(0x00, 0x99, 0xC6) };

	private final DefaultPieDataset dataset;
	private final HashMap<Comparable<?>, Paint> sectionPaints = new HashMap<Comparable<?>, Paint>();
	private Font labelFont = new Font();
	private PieSectionLabelGenerator labelGenerator = new PieSectionLabelGenerator() {
		@Override
		public String generateSectionLabel(DefaultPieDataset dataset, Comparable<?> key) {
			return String.valueOf(key);
		}
	};
	/** Degrees, counter-clockwise from 3 o'clock (90 = 12 o'clock); slices run clockwise. */
	private double startAngle = 90;

	public PiePlot(DefaultPieDataset dataset) {
		this.dataset = dataset;
	}

	public void setSectionPaint(Comparable<?> key, Paint paint) {
		sectionPaints.put(key, paint);
	}

	public void setLabelFont(Font font) {
		this.labelFont = font;
	}

	/** null = no slice labels. */
	public void setLabelGenerator(PieSectionLabelGenerator generator) {
		this.labelGenerator = generator;
	}

	public void setStartAngle(double angle) {
		this.startAngle = angle;
	}

	@Override
	public void draw(Canvas canvas, Rectangle2D area) {
		super.draw(canvas, area);
		if (dataset == null) {
			return;
		}
		List<Comparable<?>> keys = dataset.getKeys();
		double total = 0;
		for (Comparable<?> key : keys) {
			double v = dataset.getValue(key);
			if (v > 0) {
				total += v;
			}
		}
		if (total <= 0) {
			return;
		}
		float diameter = (float) (Math.min(area.getWidth(), area.getHeight()) * 0.9);
		float cx = (float) (area.getX() + area.getWidth() / 2);
		float cy = (float) (area.getY() + area.getHeight() / 2);
		RectF oval = new RectF(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);
		// Android measures angles clockwise from 3 o'clock.
		float angle = (float) -startAngle;
		Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.BLACK);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(labelFont == null ? 12f : labelFont.getSize());
		int index = 0;
		for (Comparable<?> key : keys) {
			double v = dataset.getValue(key);
			if (v <= 0) {
				index++;
				continue;
			}
			float sweep = (float) (v / total * 360.0);
			Paint paint = sectionPaints.get(key);
			if (paint == null) {
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(PALETTE[index % PALETTE.length]);
			}
			canvas.drawArc(oval, angle, sweep, true, paint);
			if (labelGenerator != null) {
				String label = labelGenerator.generateSectionLabel(dataset, key);
				if (label != null) {
					double mid = Math.toRadians(angle + sweep / 2);
					float r = diameter / 3;
					canvas.drawText(label, cx + (float) (Math.cos(mid) * r), cy + (float) (Math.sin(mid) * r),
							labelPaint);
				}
			}
			angle += sweep;
			index++;
		}
	}
}
