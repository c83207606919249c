// Stand-in for droidcharts' PieSectionLabelGenerator: text drawn on a pie slice.
package net.droidsolutions.droidcharts.core.labels;

import net.droidsolutions.droidcharts.core.data.DefaultPieDataset;

public interface PieSectionLabelGenerator {
	String generateSectionLabel(DefaultPieDataset dataset, Comparable<?> key);
}
