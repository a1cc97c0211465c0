// Stand-in for achartengine's SeriesSelection: the point of a series that a tap picked.
package org.achartengine.model;

public class SeriesSelection {

	private final int pointIndex;

	public SeriesSelection(int pointIndex) {
		this.pointIndex = pointIndex;
	}

	public int getPointIndex() {
		return pointIndex;
	}
}
