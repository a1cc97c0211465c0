/*
 * Holds one drawn dot's pixel position together with the data value it shows, as stored by the
 * chart while drawing.
 */
package com.bratelio.merchantandroidclient.customchart;

/**
 * 点的坐标
 */
public class PointCoordinate {
	/**
	 * x轴方向
	 */
	float xCoordinate;

	/**
	 * y轴方向
	 */
	float yCoordinate;
	
	/**
	 * 对应数据的指标
	 */
	double yValue;

	public PointCoordinate(float xCoordinate, float yCoordinate, double yValue) {
		super();
		this.xCoordinate = xCoordinate;
		this.yCoordinate = yCoordinate;
		this.yValue = yValue;
	}

}
