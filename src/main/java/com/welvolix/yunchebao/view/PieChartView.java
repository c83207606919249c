/*
 * Draws a pie chart with the droidcharts JFreeChart classes and scales it to the view's clip
 * bounds on every draw. The constructors build a chart with a single red slice on a white
 * background. setJFreeChart can swap in another chart and schedules a redraw through a Handler.
 */
package com.welvolix.yunchebao.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.welvolix.yunchebao.R;

import net.droidsolutions.droidcharts.awt.Font;
import net.droidsolutions.droidcharts.awt.Rectangle2D;
import net.droidsolutions.droidcharts.core.ChartFactory;
import net.droidsolutions.droidcharts.core.JFreeChart;
import net.droidsolutions.droidcharts.core.data.DefaultPieDataset;
import net.droidsolutions.droidcharts.core.plot.PiePlot;

public class PieChartView extends View {
    /**
     * It is never null after construction, because createChart fills it and setJFreeChart ignores
     * null, so onDraw uses it without a check.
     */
    private JFreeChart mChart;
    private final Rect mRect = new Rect();
    /**
     * This Handler is bound to the thread that constructs the view, normally the UI thread, so
     * repaint can be called from other threads.
     */
    private final Handler mHandler = new Handler();    
    
    public PieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        createChart();
    }

    public PieChartView(Context context) {
        this(context, null);
        
        createChart();
    }

    public PieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        
        createChart();
    }

    @SuppressLint("DrawAllocation")
	@Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        canvas.getClipBounds(mRect);
        // The chart is laid out from the origin at the clip's width and height, so it fills
        // whatever area is being drawn.
        mChart.draw(canvas, new Rectangle2D.Double(0, 0, mRect.width(), mRect.height()));
    }
    
    public void repaint() {
        mHandler.post(new Runnable() {
            public void run() {
                invalidate();
            }
        });
    }
    
    public void setJFreeChart(JFreeChart chart) {
        if (chart != null) {
            this.mChart = chart;
            repaint();
        }
    }
    
    /** 创建图表。*/
	private void createChart() {
		// 画饼图的数据
		DefaultPieDataset dataset1 = new DefaultPieDataset();
		// With only one entry, the slice covers the whole circle, so the value 56 does not change
		// the picture.
		dataset1.setValue("已用空间", 56);

		// 创建图表

		JFreeChart chart = ChartFactory.createPieChart(null, dataset1, false,
				false, false);

		// 设置背景色
		Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setColor(Color.WHITE);
		// The same white paint is used for the plot background, so the chart and the plot show no
		// visible edge.
		chart.setBackgroundPaint(backPaint);
		// 隐藏边框
		chart.setBorderVisible(false);

		// 扇区颜色
		Paint depart = new Paint(Paint.ANTI_ALIAS_FLAG);
		depart.setColor(getResources().getColor(R.color.red));

		PiePlot pieplot = (PiePlot) chart.getPlot();
		pieplot.setBackgroundPaint(backPaint);

		// This key has to match the dataset key exactly, otherwise the red paint is not applied to
		// the slice.
		pieplot.setSectionPaint("已用空间", depart);

		pieplot.setLabelFont(new Font());
		// A null label generator means no section labels are drawn.
		pieplot.setLabelGenerator(null);

		// 设置饼图起始角度
		pieplot.setStartAngle(-90d);

		mChart = chart;
	}
}
