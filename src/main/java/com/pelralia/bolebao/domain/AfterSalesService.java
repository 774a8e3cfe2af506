/*
 * Plain bean for one after-sales order (installation, relocation or repair), passed between
 * screens as an Intent extra, which is why it is Serializable. Location is held as numeric
 * province, city and district codes plus address text, with a second set in the to* fields for the
 * relocation target. State is a string code while type is an int, so comparisons must use the
 * matching form, for example "3" for state but 3 for type.
 */
package com.pelralia.bolebao.domain;

import java.io.Serializable;

// 售后服务单（安装、移机、报修），以 Serializable 放入 Intent 的 "AfterSalesService"
public class AfterSalesService implements Serializable {

	private String id;
	private int type;	// 1 安装 2 移机 3 报修
	private String state;	// "1" 预约中 "2" 已受理 "3" 待评价 "4" 已完成
	private String name;	// 联系人
	private String phone;
	private long time;	// 预约时间（毫秒）
	/**
	 * Numeric region codes rather than names; the street text is kept separately in address.
	 */
	private int province;
	private int city;
	private int area;
	private String address;
	/**
	 * Set together with tocity, toarea and toaddress; for other order types they keep their
	 * defaults of 0 and null.
	 */
	private int toprovince;	// 移机目的地
	private int tocity;
	private int toarea;
	private String toaddress;
	private String fault;	// 故障
	private String description;
	private String remark;
	/**
	 * Holds several names in one string, so two images are stored as "a.jpg,b.jpg" and readers
	 * must split on commas.
	 */
	private String imageName;	// 图片名，逗号分隔

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getToprovince() {
		return toprovince;
	}

	public void setToprovince(int toprovince) {
		this.toprovince = toprovince;
	}

	public int getTocity() {
		return tocity;
	}

	public void setTocity(int tocity) {
		this.tocity = tocity;
	}

	public int getToarea() {
		return toarea;
	}

	public void setToarea(int toarea) {
		this.toarea = toarea;
	}

	public String getToaddress() {
		return toaddress;
	}

	public void setToaddress(String toaddress) {
		this.toaddress = toaddress;
	}

	public String getFault() {
		return fault;
	}

	public void setFault(String fault) {
		this.fault = fault;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

}
