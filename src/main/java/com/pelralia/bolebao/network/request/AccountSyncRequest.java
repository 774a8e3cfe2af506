/*
 * Calls the account sync path the same way as the account details request, with access key and
 * session credentials in headers and no parameter map, and parses the reply with
 * ResponseParser.parseJsResponse into a TokenResponse.
 */
package com.pelralia.bolebao.network.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.response.TokenResponse;
import com.pelralia.volley.VolleyCallbacks;

public class AccountSyncRequest extends VolleyCallbacks<TokenResponse>{
    
    /**
     * Field initializers run after super(0, listener) returns and before the constructor body, so
     * the session is read once per request object, not at send time.
     */
    private final String username = SessionManager.getInstance().getDeviceId();
    private final String password = SessionManager.getInstance().getSerialNumber();
    
    public AccountSyncRequest(ResponseListener<TokenResponse> listener) {
        super(0, listener);
    }

    @Override
    protected String getUrlPath() {
        return "api/account/sync";
    }

    @Override
    public Map<String, String> getHeaders() {
        // All request data travels in these headers, since getParams supplies no map.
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
    protected TokenResponse parseResponse(String json) throws JSONException {
        return parseAccountSync(json);
    }
    
    /**
     * Overridable parse hook; parser failures surface as JSONException.
     */
    protected TokenResponse parseAccountSync(String json) throws JSONException{
        return ResponseParser.parseJsResponse(json);
    }
    
}
