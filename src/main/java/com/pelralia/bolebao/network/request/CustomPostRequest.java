/*
 * Sends a caller-chosen path and parameter map with empty headers, passing 1 as the base
 * constructor code where the header-only requests here pass 0, and parses the reply with
 * ResponseParser.parseBaseResponse.
 */
package com.pelralia.bolebao.network.request;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.response.BaseResponse;
import com.pelralia.volley.VolleyCallbacks;

public class CustomPostRequest extends VolleyCallbacks<BaseResponse>{
    
    private String url;
    private Map<String, String> params;

    public CustomPostRequest(@NonNull String url, @NonNull Map<String, String> params, @NonNull ResponseListener<BaseResponse> listener) {
        super(1, listener);
        // The url is returned unchanged by getUrlPath, so it must already be in the form the base
        // class expects there.
        this.url = url;
        // The map is kept by reference, not copied, so changes the caller makes to it later are
        // seen by getParams.
        this.params = params;
    }

    @Override
    protected String getUrlPath() {
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected BaseResponse parseResponse(String json) throws JSONException {
        return parseResult(json);
    }
    
    protected BaseResponse parseResult(String json) throws JSONException{
        return ResponseParser.parseBaseResponse(json);
    }
    
}
