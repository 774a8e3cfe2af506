/*
 * Holds one chart point: the day of the month and its value, both 0 until set.
 */
package com.pelralia.bolebao.domain;

// 折线图上一天的值；未赋值的 bean 表示当天没有数据
public class LineChartBean {

	private int date;	// 日
	private int value;

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
