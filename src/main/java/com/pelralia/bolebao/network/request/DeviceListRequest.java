/*
 * Lists devices for the current session by sending the access key and session credentials as
 * headers, with no parameter map, and parses the reply with ResponseParser.parseDeviceListResponse
 * into an ItemsResponse.
 */
package com.pelralia.bolebao.network.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.response.ItemsResponse;
import com.pelralia.volley.VolleyCallbacks;

public class DeviceListRequest extends VolleyCallbacks<ItemsResponse>{
    
    /**
     * These initializers run right after the super constructor, so each request object holds the
     * session values from the moment it was created.
     */
    private final String username = SessionManager.getInstance().getDeviceId();
    private final String password = SessionManager.getInstance().getSerialNumber();
    
    public DeviceListRequest(ResponseListener<ItemsResponse> listener) {
        super(0, listener);
    }

    @Override
    protected String getUrlPath() {
        return "api/device/list";
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map on each call; all data this request sends is here, because getParams gives
        // none.
        Map<String, String> headers = new HashMap<>();
        headers.put("accessKey", "ACCESS_KEY_PLACEHOLDER");
        headers.put("username", username);
        headers.put("password", password);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected ItemsResponse parseResponse(String json) throws JSONException {
        return parseDeviceList(json);
    }
    
    /**
     * Overridable parse hook; parser failures surface as JSONException.
     */
    protected ItemsResponse parseDeviceList(String json) throws JSONException{
        return ResponseParser.parseDeviceListResponse(json);
    }
    
}
