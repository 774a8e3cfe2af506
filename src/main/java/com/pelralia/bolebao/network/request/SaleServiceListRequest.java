/*
 * Lists service records of one type for the current session. It sends the type string with the
 * access key and session credentials in headers, gives no parameter map, and parses the reply with
 * ResponseParser.parseServiceListResponse into a SaleServiceListResponse.
 */
package com.pelralia.bolebao.network.request;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.response.SaleServiceListResponse;
import com.pelralia.volley.VolleyCallbacks;

public class SaleServiceListRequest extends VolleyCallbacks<SaleServiceListResponse>{
    
    private final String username;
    private final String password;
    /**
     * type is a String here, unlike the int type in SaleServiceAddRequest, and is sent verbatim,
     * e.g. "3".
     */
    private final String type;
    
    public SaleServiceListRequest(@NonNull String type, @NonNull ResponseListener<SaleServiceListResponse> listener) {
        super(0, listener);
        this.type = type;
        this.username = SessionManager.getInstance().getDeviceId();
        // Credentials are captured once at construction, so later session changes do not reach
        // this request.
        this.password = SessionManager.getInstance().getSerialNumber();
    }

    @Override
    protected String getUrlPath() {
        return "api/saleservice/list";
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("accessKey", "ACCESS_KEY_PLACEHOLDER");
        headers.put("username", username);
        headers.put("password", password);
        // The filter goes in a header rather than a parameter, as with the other code-0 requests
        // here.
        headers.put("type", type);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected SaleServiceListResponse parseResponse(String json) throws JSONException {
        return parseSaleServiceList(json);
    }
    
    /**
     * Overridable parse hook; parser failures surface as JSONException.
     */
    protected SaleServiceListResponse parseSaleServiceList(String json) throws JSONException{
        return ResponseParser.parseServiceListResponse(json);
    }
    
}
