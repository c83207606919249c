// Stand-in for droidcharts' DefaultPieDataset: keyed slice values in insertion order.
package net.droidsolutions.droidcharts.core.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DefaultPieDataset {

	private final LinkedHashMap<Comparable<?>, Double> values = new LinkedHashMap<Comparable<?>, Double>();

	public void setValue(Comparable<?> key, double value) {
		values.put(key, value);
	}

	public List<Comparable<?>> getKeys() {
		return new ArrayList<Comparable<?>>(values.keySet());
	}

	public double getValue(Comparable<?> key) {
		Double v = values.get(key);
		return v == null ? 0 : v;
	}
}
