/*
 * Form bean for the personal profile screen. Nickname, birthday, avatar file name and address are
 * text, while sex, number of drinkers and the region codes are ints. The region is kept both as
 * three codes and as display text in cityarea, and nothing here keeps the two in step.
 */
package com.pelralia.bolebao.domain;

// 个人资料表单
public class Userinfo {

	private String nickname;
	private int sex;
	/**
	 * Month and day are not zero-padded, so month 3, day 9 ends in "-3-9", the same form
	 * SynchDownDataTask writes.
	 */
	private String bithday;	// 生日 "yyyy-M-d"
	private int peodrink;	// 饮水人数
	/**
	 * A file name only; the image itself lives in the icon directory under this name.
	 */
	private String usericon;	// 头像图片名
	private int province;
	private int city;
	private int area;
	private String cityarea;	// 省市区文字
	private String address;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBithday() {
		return bithday;
	}

	public void setBithday(String bithday) {
		this.bithday = bithday;
	}

	public int getPeodrink() {
		return peodrink;
	}

	public void setPeodrink(int peodrink) {
		this.peodrink = peodrink;
	}

	public String getUsericon() {
		return usericon;
	}

	public void setUsericon(String usericon) {
		this.usericon = usericon;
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

	public String getCityarea() {
		return cityarea;
	}

	public void setCityarea(String cityarea) {
		this.cityarea = cityarea;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
