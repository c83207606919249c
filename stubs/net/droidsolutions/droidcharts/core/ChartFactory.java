// Stand-in for droidcharts' ChartFactory: builds the pie chart (title, legend, tooltips and urls are not drawn).
package net.droidsolutions.droidcharts.core;

import net.droidsolutions.droidcharts.core.data.DefaultPieDataset;
import net.droidsolutions.droidcharts.core.plot.PiePlot;

public class ChartFactory {

	public static JFreeChart createPieChart(String title, DefaultPieDataset dataset, boolean legend,
			boolean tooltips, boolean urls) {
		return new JFreeChart(new PiePlot(dataset));
	}
}
