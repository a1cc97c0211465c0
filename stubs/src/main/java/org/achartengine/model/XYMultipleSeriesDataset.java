// Stand-in for achartengine's XYMultipleSeriesDataset: the series a chart draws.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	private final List<XYValueSeries> series = new ArrayList<XYValueSeries>();

	public void addSeries(XYValueSeries s) {
		series.add(s);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYValueSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
