/*
 * Carries what one filter's progress entry displays: short name, full name, a number to show, days
 * of life, a store link, tips in two languages, and the CustomProgressBar it is drawn with. It
 * only stores values. Every field except storeurl and mproBar has an initial value until its
 * setter runs.
 */
package com.pelralia.bolebao.domain;

import com.pelralia.bolebao.view.CustomProgressBar;

//滤芯进度百分比
public class MyProgress  {
    
	//滤芯的名字 PP、CTO（活性炭）、RO（反渗透膜）
	private String name="PP";
	
	/**
	 * Holds a view reference, so the bar stays reachable for as long as this object is held.
	 */
	private CustomProgressBar mproBar;
	
	//提示的数字
	private int Scaluevalue=86;
	
	//wap商城的链接地址
	private String storeurl;

	//所有名字
	private String allname="pp棉滤芯";
	
	//天数
	private int daylife=123;
	
	//最后的提示语
	private String note="小贴士";
	
	//英文备注
	private String noteEN="";
	
	//英文名字
	private String nameEn="";
	
	
	public String getAllname() {
		return allname;
	}

	public void setAllname(String allname) {
		this.allname = allname;
	}

	public int getDaylife() {
		return daylife;
	}

	public void setDaylife(int daylife) {
		this.daylife = daylife;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CustomProgressBar getMproBar() {
		return mproBar;
	}

	public void setMproBar(CustomProgressBar mproBar) {
		this.mproBar = mproBar;
	}

	public int getScaluevalue() {
		return Scaluevalue;
	}

	public void setScaluevalue(int scaluevalue) {
		// The field name starts with a capital letter, so this assignment needs no this. prefix.
		Scaluevalue = scaluevalue;
	}

	public String getStoreurl() {
		return storeurl;
	}

	public void setStoreurl(String storeurl) {
		this.storeurl = storeurl;
	}

	public String getNoteEN() {
		return noteEN;
	}

	public void setNoteEN(String noteEN) {
		this.noteEN = noteEN;
	}

	public String getNameEn() {
		return nameEn;
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

}
