/*
 * Fetches the share word with only the access key header and no parameters, and parses the reply
 * with ResponseParser.parseShareResponse into a UrlResponse.
 */
package com.pelralia.bolebao.network.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.response.UrlResponse;
import com.pelralia.volley.VolleyCallbacks;

public class ShareWordRequest extends VolleyCallbacks<UrlResponse>{

    public ShareWordRequest(ResponseListener<UrlResponse> listener) {
        super(0, listener);
    }

    @Override
    protected String getUrlPath() {
        return "api/share/getshareword";
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // No user or device identity is sent, so every caller gets the same request.
        headers.put("accessKey", "ACCESS_KEY_PLACEHOLDER");
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected UrlResponse parseResponse(String json) throws JSONException {
        return parseShareWord(json);
    }
    
    /**
     * Overridable parse hook; parser failures surface as JSONException.
     */
    protected UrlResponse parseShareWord(String json) throws JSONException{
        return ResponseParser.parseShareResponse(json);
    }
    
}
