/*
 * Fetches account details by sending the fixed access key and two session-derived credentials as
 * headers, with no parameter map, and hands the JSON reply to ResponseParser.parseUserResponse to
 * build the ServiceResponse that reaches the listener.
 */
package com.pelralia.bolebao.network.request;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.response.ServiceResponse;
import com.pelralia.volley.VolleyCallbacks;

public class AccountDetailsRequest extends VolleyCallbacks<ServiceResponse>{
    
    private final String username;
    private final String password;
    
    public AccountDetailsRequest(@NonNull ResponseListener<ServiceResponse> listener) {
        super(0, listener);
        // The credentials are read once, at construction, so a request built before the session
        // values change still sends the old ones.
        this.username = SessionManager.getInstance().getDeviceId();
        this.password = SessionManager.getInstance().getSerialNumber();
    }

    @Override
    protected String getUrlPath() {
        return "api/account/details";
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is built on each call, so a caller that edits the returned headers does not
        // alter later calls.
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
    protected ServiceResponse parseResponse(String json) throws JSONException {
        return parseAccountDetails(json);
    }
    
    /**
     * parseResponse forwards here, so a subclass can override this hook to change parsing; a
     * JSONException from the parser propagates to the base class.
     */
    protected ServiceResponse parseAccountDetails(String json) throws JSONException{
        return ResponseParser.parseUserResponse(json);
    }
    
}
