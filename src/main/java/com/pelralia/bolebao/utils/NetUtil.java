/*
 * Reads Wi-Fi and connectivity state from Android system services: a cached device MAC, the Wi-Fi
 * IPv4 address as text, the subnet broadcast address, connection checks, the SSID, and a shared
 * map describing the current network. getMacAddress falls back on getLocalIpAddress, and
 * setCurrentNet fills the map using getSSID.
 */
package com.pelralia.bolebao.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.pelralia.bolebao.MyApplication;
import com.pelralia.droid.utils.ByteUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public final class NetUtil {
	
	private static final String TAG = "NetUtil";
	
    public static final String WIFI = "WIFI";
	
	public static final String MOBILE = "MOBILE";
	

	/**
	 * Filled on the first getMacAddress call; once set, including to DEFAULT_MAC, it is never
	 * looked up again.
	 */
	private static String mMacAddress;
	
	/**
	 * Key 0 holds WIFI or MOBILE and key 1 the SSID or an empty string; written by setCurrentNet
	 * and returned directly by getCurrentNet.
	 */
	public static Map<Integer, String> currentNet = new HashMap<Integer, String>();
	
	
	@SuppressLint("NewApi")
	public static String getMacAddress(Context ctx) {
		if (mMacAddress == null) {
			final WifiManager mWifiManager = (WifiManager) ctx
					.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			// Skips the fixed 02:00:00:00:00:00 value the platform reports when it hides the real
			// address; colons are removed, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
			if (wifiInfo != null && wifiInfo.getMacAddress() != null
					&& !"02:00:00:00:00:00".equals(wifiInfo.getMacAddress())) {
				mMacAddress = wifiInfo.getMacAddress().replaceAll(":", "");
			}
			if (mMacAddress == null) {
				// Falls back to the hardware address of the interface bound to the Wi-Fi IP; any
				// exception here, such as no matching interface, leaves the cache null.
				try {
					NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(getLocalIpAddress()));
					byte[] macData = ni.getHardwareAddress();
					mMacAddress=ByteUtil.toHexString(macData);
				} catch (Exception e) {
				}
			}
			if (mMacAddress == null) {
				mMacAddress = Constant.DEFAULT_MAC;
			}
		}
		return mMacAddress;
	}
	
	public static String getLocalIpAddress() {  
		WifiManager wifiMan = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);  
		WifiInfo wifiInf = wifiMan.getConnectionInfo();  
		int ipAddress = wifiInf.getIpAddress();  
		// WifiInfo stores the address with the first octet in the lowest byte, so bytes are read
		// low to high: 0x0101A8C0 gives 192.168.1.1.
		String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff)); 
		return ip;
	}
	
	public static boolean isNetworkConnected(Context context) {  
		ConnectivityManager cm = (ConnectivityManager) context  
				.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo info = cm.getActiveNetworkInfo();  
		return info != null ? info.isAvailable() : false;  
	}
	
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info.isConnected();
	}
	
	public static String getSSID(Context context){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = "";
		if(wifiInfo != null)
		{
			ssid = wifiInfo.getSSID();
			// The platform wraps a text SSID in double quotes, which are stripped here; no Wi-Fi
			// info gives an empty string.
			if(ssid.startsWith("\"") && ssid.endsWith("\""))
				ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
	
	public static InetAddress getBroadcastAddress() throws UnknownHostException {
		WifiManager wifi = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		if (dhcp != null) {
			int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
			byte[] quads = new byte[4];
			for (int k = 0; k < 4; k++)
				quads[k] = (byte) (broadcast >> (k * 8) & 0xFF);
			return InetAddress.getByAddress(quads);
		} else {
			Log.w(TAG, "Could not get dhcp info");
			return null;
		}
	}
	
	public static synchronized void setCurrentNet(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// If neither network is connected the map is left unchanged, so it can still describe an
		// earlier connection.
		if(wifiNetInfo.isConnected()) {
			currentNet.put(0, WIFI);
			currentNet.put(1,getSSID(context));
		} else if (mobNetInfo != null && mobNetInfo.isConnected()) {
			currentNet.put(0, MOBILE);
			currentNet.put(1, "");
		}
	}
	
	public static Map<Integer, String> getCurrentNet(){
		return currentNet;
	}
}
