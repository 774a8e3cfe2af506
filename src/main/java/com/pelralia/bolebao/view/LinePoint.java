/*
 * Plain holder for one graph point: its coordinates, a label, and the path and region recorded for
 * hit testing. Every field starts as 0 or null until it is set.
 */
package com.pelralia.bolebao.view;

import android.graphics.Path;
import android.graphics.Region;

/**
 * 折线上的一个点；path 和 region 是 LineGraph 绘制时记下的点击范围
 */
public class LinePoint {

	private float x;
	private float y;
	private String name;
	/**
	 * Null until a drawing pass sets it, so tap handling has to check for null before hit testing.
	 */
	private Path path;
	private Region region;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}
}
