/*
 * Reads the JSON file at files/app-version.json with empty headers and no parameters, and parses
 * it with ResponseParser.parseVersionResponse into a NamedCountResponse; unlike every request here
 * with a fixed api/ path, it sends no access key.
 */
package com.pelralia.bolebao.network.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.response.NamedCountResponse;
import com.pelralia.volley.VolleyCallbacks;

public class VersionFileRequest extends VolleyCallbacks<NamedCountResponse>{

    public VersionFileRequest(ResponseListener<NamedCountResponse> listener) {
        super(0, listener);
    }

    @Override
    protected String getUrlPath() {
        return "files/app-version.json";
    }

    @Override
    public Map<String, String> getHeaders() {
        // An empty map is returned on each call, so no access key or credentials are attached.
        return new HashMap<>();
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected NamedCountResponse parseResponse(String json) throws JSONException {
        return parseVersionFile(json);
    }
    
    /**
     * parseResponse forwards here; a subclass can override it, and JSONException propagates.
     */
    protected NamedCountResponse parseVersionFile(String json) throws JSONException{
        return ResponseParser.parseVersionResponse(json);
    }
    
}
