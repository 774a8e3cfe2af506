/*
 * Turns a numeric alarm code string into a list of alarm numbers by testing bits in two bytes of
 * the code's ByteUtil.fromInt form and appending a fixed number for each set bit.
 */
package com.pelralia.bolebao.utils;

import com.pelralia.droid.utils.ByteUtil;

import java.util.ArrayList;
import java.util.List;

public class AlarmUtil {
	
	/**
	 * Tests bits 0–7 of bytes[3], then bits 0–4 of bytes[2], in that order, so the list keeps this
	 * order. Several bits append 0, so 0 can repeat. Example: only the case 1 and case 9 bits set
	 * gives [2, 10]. A non-numeric or null code makes Integer.valueOf throw NumberFormatException.
	 */
	public static List<Integer> getAlarm(String alarmCode ){
		byte[] bytes=ByteUtil.fromInt(Integer.valueOf(alarmCode));
		List<Integer> alrmlist =new ArrayList<Integer>();
		for (int i = 0; i <=12; i++) {
			switch (i) {
			case 0:
				if(ByteUtil.getBit(bytes[3],0)){
					alrmlist.add(12);
				}
				break;
			case 1:
				if(ByteUtil.getBit(bytes[3],1)){
					alrmlist.add(2);
				}
				break;
			case 2:
				if(ByteUtil.getBit(bytes[3],2)){
					alrmlist.add(1);
				}
				break;
			case 3:
				if(ByteUtil.getBit(bytes[3],3)){
					alrmlist.add(0);
				}
				break;
			case 4:
				if(ByteUtil.getBit(bytes[3],4)){
					alrmlist.add(0);
				}
				break;
			case 5:
				if(ByteUtil.getBit(bytes[3],5)){
					alrmlist.add(0);
				}
				break;
			case 6:
				if(ByteUtil.getBit(bytes[3],6)){
					alrmlist.add(0);
				}
				break;
			case 7:
				if(ByteUtil.getBit(bytes[3],7)){
					alrmlist.add(0);
				}
				break;
			case 8:
				if(ByteUtil.getBit(bytes[2],0)){
					alrmlist.add(0);
				}
				break;
			case 9:
				if(ByteUtil.getBit(bytes[2],1)){
					alrmlist.add(10);
				}
				break;
			case 10:
				if(ByteUtil.getBit(bytes[2],2)){
					alrmlist.add(11);
				}
				break;
			case 11:
				if(ByteUtil.getBit(bytes[2],3)){
					alrmlist.add(9);
				}
				break;
			case 12:
				if(ByteUtil.getBit(bytes[2],4)){
					alrmlist.add(0);
				}
				break;
			default:
				break;
			}
		}
		return alrmlist;
	} 
}
