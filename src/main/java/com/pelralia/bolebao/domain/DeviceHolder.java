/*
 * Keeps the device names and serial codes gathered while adding devices, in a single instance that
 * getInstance creates on its first call. Each list getter creates an empty list whenever its field
 * is null. So the getters never return null, even after a setter has been given null.
 */
package com.pelralia.bolebao.domain;

import java.util.ArrayList;
import java.util.List;

public class DeviceHolder {
	private static DeviceHolder instance;
	
	public static DeviceHolder getInstance(){
		if(instance==null){
			instance = new DeviceHolder();
		}
		return instance;
	}
	
	private DeviceHolder(){}
	
	//添加设备中的设备名字列表
	private List<String> nameList;
	//添加设备中的设备编码列表
	private List<String> sncodeList;

	public List<String> getNameList() {
		if(nameList==null){
			nameList = new ArrayList<String>();
		}
		return nameList;
	}

	public void setNameList(List<String> nameList) {
		this.nameList = nameList;
	}

	public List<String> getSncodeList() {
		if(sncodeList==null){
			sncodeList = new ArrayList<String>();
		}
		return sncodeList;
	}

	public void setSncodeList(List<String> sncodeList) {
		this.sncodeList = sncodeList;
	}
	
}
