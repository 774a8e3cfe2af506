/*
 * Fetches the hint resource with only the access key header and no parameter map. It never touches
 * SessionManager, so it can be built without any session values, and the reply is parsed with
 * ResponseParser.parseHintResponse.
 */
package com.pelralia.bolebao.network.request;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.response.ContentResponse;
import com.pelralia.volley.VolleyCallbacks;

public class DeviceHintRequest extends VolleyCallbacks<ContentResponse>{

    public DeviceHintRequest(@NonNull ResponseListener<ContentResponse> listener) {
        super(0, listener);
    }

    @Override
    protected String getUrlPath() {
        return "api/device/hint";
    }

    @Override
    public Map<String, String> getHeaders() {
        // Only the access key is sent; no device or user identity is attached.
        Map<String, String> headers = new HashMap<>();
        headers.put("accessKey", "ACCESS_KEY_PLACEHOLDER");
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected ContentResponse parseResponse(String json) throws JSONException {
        return parseDeviceHint(json);
    }
    
    /**
     * parseResponse forwards here so a subclass can swap the parser; JSONException propagates.
     */
    protected ContentResponse parseDeviceHint(String json) throws JSONException{
        return ResponseParser.parseHintResponse(json);
    }

}
