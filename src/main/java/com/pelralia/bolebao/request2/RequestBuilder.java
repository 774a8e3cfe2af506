/*
 * Builds TCP request bodies. Each public method fills a JSON data object and hands it, with a
 * command code, to buildEnvelope. buildEnvelope adds the encrypt flag and a serial, then
 * serialises the envelope to UTF-8 bytes. When encryption is on, the data object is replaced by
 * {"AES": hex ciphertext} made with aesKey. The serial string is also passed to the Request.
 */
package com.pelralia.bolebao.request2;

import com.pelralia.bolebao.crypto.AesHelper;
import com.pelralia.bolebao.request.Request;
import com.pelralia.bolebao.serial.SerialCounter;
import com.pelralia.bolebao.serial.SerialSource;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构造器，创建TCP请求体.
 */
public class RequestBuilder {
	
	/**
	 * Static, so every builder draws from one counter and serials run in a single sequence across
	 * instances.
	 */
	private static SerialSource serialSource = new SerialCounter();
	
	public String aesKey = "0123456789abcdef";
	
	public <T> Request<T> buildLogin(String joinCode, String userName, String password, boolean encryption) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("joinCode", joinCode);
		object.put("userName", userName);
		object.put("password", password);
		return buildEnvelope(encryption, "F000", object);
	}
	
	public <T> Request<T> buildMacQuery(String mac, boolean encryption) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("mac", mac);
		return buildEnvelope(encryption, "F002", object);
	}
	
	public <T> Request<T> buildSubscribe(String mac, String subCmd, boolean subscribe, boolean encryption) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("mac", mac);
		object.put("sub_or_not", subscribe ? "1" : "0");
		object.put("sub_cmd", subCmd);
		return buildEnvelope(encryption, "F006", object);
	}
	
	public <T> Request<T> buildHeartbeat() throws JSONException {
		// Null data with encryption off makes encryptData return null, and org.json's put with a
		// null value leaves the data key out entirely.
		return buildEnvelope(false, "F008", null);
	}
	
	// wrap data into the envelope with encrypt flag, cmd and serial.
	private <T> Request<T> buildEnvelope(boolean encryption, String cmd, JSONObject data) throws JSONException {
		JSONObject envelope = new JSONObject();
		envelope.put("encrypt", encryption ? "1" : "0");
		envelope.put("cmd", cmd);
		// For example, the first request built in the process gets serial "1".
		String serial = String.valueOf(serialSource.next());
		envelope.put("serial", serial);
		envelope.put("data", encryptData(data, encryption));
		byte[] buff = envelope.toString().getBytes(Charset.forName("UTF-8"));
		return new Request<T>(serial, buff);
	}
	
	// encrypt data if necessary.
	private JSONObject encryptData(JSONObject data, boolean encryption) throws JSONException {
		JSONObject result = data;
		if (encryption) {
			String encrypted = AesHelper.encrypt(data.toString(), aesKey);
			result = new JSONObject();
			result.put("AES", encrypted);
		}
		return result;
	}
}
