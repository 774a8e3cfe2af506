/*
 * Queries the score path for the current session by sending the access key and session credentials
 * as headers, with no parameter map, and parses the reply with ResponseParser.parseScoreResponse
 * into a CodeResponse.
 */
package com.pelralia.bolebao.network.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.response.CodeResponse;
import com.pelralia.volley.VolleyCallbacks;

public class ScoreQueryRequest extends VolleyCallbacks<CodeResponse>{
    
    /**
     * These initializers run after super(0, listener) returns, capturing the session values once
     * per request object.
     */
    private final String username = SessionManager.getInstance().getDeviceId();
    private final String password = SessionManager.getInstance().getSerialNumber();
    
    public ScoreQueryRequest(ResponseListener<CodeResponse> listener) {
        super(0, listener);
    }

    @Override
    protected String getUrlPath() {
        return "api/score/getscore";
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new header map is built on each call; it is the only place this request puts data.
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
    protected CodeResponse parseResponse(String json) throws JSONException {
        return parseScore(json);
    }
    
    /**
     * parseResponse forwards here so a subclass can swap the parser; JSONException propagates.
     */
    protected CodeResponse parseScore(String json) throws JSONException{
        return ResponseParser.parseScoreResponse(json);
    }
    
}
