/*
 * Holds one district's numeric id and display name, as listed by AreaAdapter.
 */
package com.pelralia.bolebao.domain;

// 区县
public class Area {

	private int areaid;
	private String areaname;

	public int getAreaid() {
		return areaid;
	}

	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

}
