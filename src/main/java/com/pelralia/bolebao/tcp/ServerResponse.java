package com.pelralia.bolebao.tcp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * TCP回复/推送，由 response.ResponseParser 填写：
 * isPush 存 "encrypt" 标志，type 存 cmd，topic 存 serial（与请求的 key 相同），message 存 errorCode。
 */
public class ServerResponse {

    public boolean isPush;

    public String type;

    public String topic;

    public JSONObject data;

    public boolean success;

    public String message;

    public Map<String, String> payload = new HashMap<String, String>();
}
