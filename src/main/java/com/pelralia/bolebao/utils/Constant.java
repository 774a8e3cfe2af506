/*
 * Holds shared constants: app identity strings, a UDP port, protocol bytes (version, command
 * codes, minimum frame size), the fallback MAC used by NetUtil.getMacAddress, and int message
 * codes.
 */
package com.pelralia.bolebao.utils;

public class Constant {
	
	public static final String PACKAGE_NAME = "com.pelralia.bolebao";
	
	public static final String APP_NAME = "bolebao";
	
	public static final String CHARSET_UTF8 = "UTF-8";
	
	public static final String HTTP_DOMAIN= "http://api.example";
	
	public static final String LOGIN_APP_TYPE="1";
	
	public static final int UDP_PORT= 8530;//UDP call port
	
	public static final byte PRO_PV=0x1; //Protocol version
	
	public static final byte CMD_SEARCH=0x23; //Search device

	public static final int PRO_MIN_FRAME_SIZE=16; //protocol min frame size
	
	public static final byte CMD_CONTROL_GPIO_STATUS=0x01; //Control
	
	public static final byte CMD_QUERY_GPIO_STATUS=0x02; //Inquire
	
	public static final byte CMD_GPIO_EVENT=0x06; //inform
	
	public static final byte CMD_HEART_BEAT=0x61;
	
	public static final byte CMD_QUERY_DEVICE_INFO = 0x62;
	
	/**
	 * 0x84 is above the byte maximum of 127, so the cast is required and stores -124; 0x85 below
	 * likewise becomes -123.
	 */
	public static final byte CMD_QUERY_DEVICE_ONLINE = (byte) 0x84;
	
	public static final byte CMD_ONLINE_EVENT = (byte) 0x85;
	
	public static final String ACCESS_KEY = "YOUR_ACCESS_KEY";
	
	/**
	 * Returned and then cached by NetUtil.getMacAddress when neither Wi-Fi info nor the network
	 * interface yields an address.
	 */
	public static final String DEFAULT_MAC = "FFFFFFFFFFFF";
	
	public static final int MSG_NOTIFY_NETERROR = 0x00;
	
	/**
	 * Message codes pack a high byte and a low byte into one int: 0x11 << 8 | 0x11 is 0x1111, i.e.
	 * 4369.
	 */
	public static final int MSG_NOTIFY_SUCCES = 0x11 << 8 | 0x11;
	
	public static final int MSG_NOTIFY_FAIL	  = 0x22 << 8 | 0x22;
		
	/**
	 * All MSG_ACT codes share high byte 0x20 and differ only in the low byte, e.g. 0x20 << 8 | 0x3
	 * is 0x2003, so a new one needs an unused low byte.
	 */
	public static final int MSG_ACT_START_NETWORK_TASK = 0x20 << 8 | 0x1;
	
	public static final int MSG_ACT_START_SERVER_RECEIVER = 0x20 << 8 | 0x2;
		
	public static final int MSG_ACT_SEARCH_ALL_EXIST_DEVICE = 0x20 << 8 | 0x3;
	
	public static final int MSG_ACT_CHECK_REMOTE_DEVICE = 0x20 << 8 | 0x4;
	
	public static final int MSG_ACT_FOUND_DEVICE = 0x20 << 8 | 0x5;
	
	public static final int MSG_ACT_LOCAL_DISCONNECT = 0x20 << 8 | 0x6;
	
	public static final int MSG_ACT_SERVER_DISCONNECT = 0x20 << 8 | 0x7;
	
	public static final int MSG_ACT_STOP_SEARCH_NEW_DEVICE = 0x20 << 8 | 0x8;
	
	public static final int MSG_ACT_CHANGE_NET = 0x20 << 8 | 0x10;
	
	public static final int MSG_OS_REGISTER_CLIENT = 0x01;

	public static final int MSG_OS_UNREGISTER_CLIENT = 0x02;	
		
	public static final int MSG_SEND_HEART_BEAT_TO_DEVICE = 0x10 << 8 | 0x04;
	
	public static final int MSG_NOTIFY_UPDATE_DEVICE_INFO = 0x30 << 8 | 0x02;
	
	public static final int COMMENT_SUCCESS = 0x33 << 8 | 0x33;
	
	public static final int COMMENT_FAIL = 0x44 << 8 | 0x44;
}
