/*
 * Holds one province's numeric id and display name, as listed by RegionAdapter.
 */
package com.pelralia.bolebao.domain;

// 省
public class Province {

	private int proid;
	private String proname;

	public int getProid() {
		return proid;
	}

	public void setProid(int proid) {
		this.proid = proid;
	}

	public String getProname() {
		return proname;
	}

	public void setProname(String proname) {
		this.proname = proname;
	}

}
