/*
 * Holds one line of a graph as an ordered list of points plus drawing settings. getPoints returns
 * the live list, so changes made through it change the line. Color, point display and name keep
 * their initial values, because this class only reads them.
 */
package com.pelralia.bolebao.view;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * LineGraph 的一条折线：点、颜色、是否画点、提示框里的设备名
 */
public class Line {

	private ArrayList<LinePoint> points = new ArrayList<LinePoint>();
	private int color = Color.BLACK;
	private boolean showPoints = true;
	private String deviceName = "";

	public ArrayList<LinePoint> getPoints() {
		return points;
	}

	public LinePoint getPoint(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0..size-1.
		return points.get(index);
	}

	public void addPoint(LinePoint point) {
		points.add(point);
	}

	public int getColor() {
		return color;
	}

	public boolean isShowingPoints() {
		return showPoints;
	}

	public String getDeviceName() {
		return deviceName;
	}
}
