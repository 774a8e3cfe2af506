/*
 * Holds one city's numeric id and display name, as listed by CityAdapter.
 */
package com.pelralia.bolebao.domain;

// 市
public class City {

	private int cityid;
	private String cityname;

	public int getCityid() {
		return cityid;
	}

	public void setCityid(int cityid) {
		this.cityid = cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

}
