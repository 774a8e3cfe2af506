/*
 * Parses a TCP packet as JSON into a ServerResponse, copying the encrypt flag, cmd, serial and
 * data object, then dispatches on cmd to a handler. Each handler gets the plain payload from
 * decryptPayload, which decrypts the {"AES": hex} form with aesKey when the flag is set. Reply
 * handlers fill success, message and payload on the same response object that parse returns. The
 * online-state and datapoint handlers instead post DeviceManager updates to the main thread.
 * Commands with no handler are returned with only the copied fields.
 */
package com.pelralia.bolebao.response;

import android.os.Handler;
import android.os.Looper;

import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.tcp.ServerResponse;
import com.pelralia.bolebao.crypto.AesHelper;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析从服务器TCP端口收到的数据.
 */
public class ResponseParser {
	
	public String aesKey = "0123456789abcdef";

	public ServerResponse parse(String packet) throws  JSONException {
		JSONObject object = new JSONObject(packet);
		ServerResponse response = new ServerResponse();
		// True only when encrypt is exactly "1", and decryptPayload reads this flag as meaning the
		// data is encrypted.
		response.isPush = "1".equals(object.optString("encrypt"));
		response.type = object.optString("cmd");
		response.topic = object.optString("serial");
		response.data = object.optJSONObject("data");
		dispatch(response);
		return response;
	}
	
	private void dispatch(ServerResponse response) {
		// optString returns "" for a missing cmd, never null, so the switch cannot throw and an
		// empty type takes the default branch.
		switch (response.type) {
		case "F001":
			handleLogin(response);
			break;
		case "F003":
			handleStatus(response);
			break;
		case "F004":
			handleOnlineState(response);
			break;
		case "F007":
			handleAck(response);
			break;
		case "F009":
			handleInterval(response);
			break;
		case "1000":
			handleDatapoint(response);
			break;
		default:
			break;
		}
	}
	
	public JSONObject decryptPayload(final ServerResponse response) {
		JSONObject result = null;
		// Unencrypted data is returned as is, which may be null when the packet had no data
		// object.
		if (!response.isPush) {
			result = response.data;
		} else {
			final String encryptString = response.data.optString("AES");
			// A blank AES field leaves the result null.
			if (!CommonUtils.isBlank(encryptString)) {
				try {
					String decryptString = AesHelper.decrypt(encryptString, aesKey);
					result = new JSONObject(decryptString);
				} catch (NullPointerException ex) {// it may throw a npe.
					LogUtils.error("TcpCmdUnpacker", "decrypt err, encrypt string: " + encryptString);
					return null;
				} catch (Exception e) {
					return null;
				}
			}
		}
		return result;
	}
	
	public void handleLogin(final ServerResponse response) {
		JSONObject object = decryptPayload(response);
		if (object != null) {
			// Success means result is exactly "0"; errorCode is copied as the message either way,
			// as "" when absent.
			response.success = "0".equals(object.optString("result"));
			response.message = object.optString("errorCode");
			response.payload.put("aes_key", object.optString("aes_key"));	// may get aes key here.
		}
	}
	
	public void handleStatus(final ServerResponse response) {
		JSONObject object = decryptPayload(response);
		if (object != null) {
			response.success = "0".equals(object.optString("result"));
			response.message = object.optString("errorCode");
			response.payload.put("status", object.optString("status"));
		}
	}
	
	public void handleOnlineState(final ServerResponse response) {
		JSONObject json = decryptPayload(response);
		if (json != null) {
			final String mCurrentDeviceId = json.optString("mac");			
			// Any status other than exactly "online", including a missing one, counts as offline.
			final boolean isOnline   = "online".equals(json.optString("status"));
			// The update runs later on the main thread, after this handler and parse have
			// returned.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

	            @Override
	            public void run() {
	            	DeviceManager.getInstance().updateOnlineStatus(mCurrentDeviceId, isOnline);
	            }
	        });
		}
	}
	
	public void handleAck(final ServerResponse response) {
		JSONObject object = decryptPayload(response);
		if (object != null) {
			response.success = "0".equals(object.optString("result"));
			response.message = object.optString("errorCode");
		}
	}
	
	public void handleInterval(final ServerResponse response) {
		JSONObject object = decryptPayload(response);
		if (object != null) {
			response.success = "0".equals(object.optString("result"));
			response.message = object.optString("errorCode");
			// optInt gives 0 for a missing or non-numeric interval, so the payload then holds "0".
			response.payload.put("interval", String.valueOf(object.optInt("interval")));
		}
	}
	
	public void handleDatapoint(final ServerResponse response) {
		JSONObject json = decryptPayload(response);
		LogUtils.debug("ServerTcpUnpacker", String.valueOf(json));
		if (json != null) {
			// This handler reads the device id from "Mac", while the online-state handler uses
			// "mac".
			final String mCurrentDeviceId = json.optString("Mac");
			JSONObject dataJson = json.optJSONObject("datapoint");
			if(dataJson != null) {
				try {
					// The number of keys picks the update: 1 means alarm mode, 2 means in and out
					// TDS, 4 means water flow and 6 means filter lives; any other count is
					// ignored.
					int count = dataJson.length();
					
					if (count == 1) {	//alarm
						// A missing key gives "", which Integer.valueOf rejects with
						// NumberFormatException, so no update is posted.
						final int currentMode = Integer.valueOf(dataJson.optString("ALARM"));
						new Handler(Looper.getMainLooper()).post(new Runnable() {
	
				            @Override
				            public void run() {
				            	DeviceManager.getInstance().updateMode(mCurrentDeviceId, currentMode);
				            }
				        });
					} else if(count == 2) {	//TDS
						final int mTDSIn  = Integer.valueOf(dataJson.optString("InTDS"));
						final int mTDSOut = Integer.valueOf(dataJson.optString("OutTDS"));
						new Handler(Looper.getMainLooper()).post(new Runnable() {
	
				            @Override
				            public void run() {
				            	DeviceManager.getInstance().updateLevels(mCurrentDeviceId, mTDSIn, mTDSOut);
				            }
				        });
					} else if(count == 4) {	//water flow
						final float OutTotalWaterFlow = Float.valueOf(dataJson.optString("OutTotalWaterFlow"));
						final float OutPerDayWaterFlow = Float.valueOf(dataJson.optString("OutPerDayWaterFlow"));
						new Handler(Looper.getMainLooper()).post(new Runnable() {
	
				            @Override
				            public void run() {
				            	DeviceManager.getInstance().updateLocation(mCurrentDeviceId, OutTotalWaterFlow, OutPerDayWaterFlow);
				            }
				        });
					} else if (count == 6) {		// 6 life attributes.
						// All six values are parsed before posting, so one bad value drops the
						// whole update.
						final Map<String, Integer> lifes = new HashMap<String, Integer>();
						lifes.put("C1Life", Integer.valueOf(dataJson.optString("C1Life")));
						lifes.put("C2Life", Integer.valueOf(dataJson.optString("C2Life")));
						lifes.put("PPLife", Integer.valueOf(dataJson.optString("PPLife")));
						lifes.put("RoLife", Integer.valueOf(dataJson.optString("RoLife")));
						lifes.put("UFLife", Integer.valueOf(dataJson.optString("UFLife")));
						lifes.put("NFLife", Integer.valueOf(dataJson.optString("NFLife")));
						
						new Handler(Looper.getMainLooper()).post(new Runnable() {
	
				            @Override
				            public void run() {
				            	DeviceManager.getInstance().updateAttributes(mCurrentDeviceId, lifes);
				            }
				        });
					}
				} catch (NumberFormatException e) {}
			}
		}
	}
}
