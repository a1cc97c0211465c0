// Stand-in for achartengine's XYValueSeries: a titled series of (x, y) points in the order they are added.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYValueSeries {

	private final String title;
	private final List<double[]> points = new ArrayList<double[]>();

	public XYValueSeries(String title) {
		this.title = title;
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}
