/*
 * Asks the filter path about one device, posting the access key, session credentials and sncode as
 * parameters with empty headers, and parses the reply with ResponseParser.parseFilterListResponse
 * into a ServiceListResponse.
 */
package com.pelralia.bolebao.network.request;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.response.ServiceListResponse;
import com.pelralia.volley.VolleyCallbacks;

public class DeviceFilterRequest extends VolleyCallbacks<ServiceListResponse>{
    
    private final String sncode;
    private final String username;
    private final String password;
    
    public DeviceFilterRequest(@NonNull String sncode, @NonNull ResponseListener<ServiceListResponse> listener) {
        // Code 1 goes with data sent through getParams; the code-0 requests in this package carry
        // their data in headers instead.
        super(1, listener);
        this.sncode = sncode;
        this.username = SessionManager.getInstance().getDeviceId();
        // Credentials are captured once here, so later session changes do not reach this request.
        this.password = SessionManager.getInstance().getSerialNumber();
    }

    @Override
    protected String getUrlPath() {
        return "api/device/filter";
    }

    @Override
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    @Override
    protected Map<String, String> getParams() {
        // The four key names are fixed strings that the filter endpoint reads, and a fresh map is
        // returned on each call.
        Map<String, String> params = new HashMap<>();
        params.put("accessKey", "ACCESS_KEY_PLACEHOLDER");
        params.put("username", username);
        params.put("password", password);
        params.put("sncode", sncode);
        return params;
    }

    @Override
    protected ServiceListResponse parseResponse(String json) throws JSONException {
        return parseDeviceFilter(json);
    }
    
    /**
     * Overridable parse hook; parser failures surface as JSONException.
     */
    protected ServiceListResponse parseDeviceFilter(String json) throws JSONException{
        return ResponseParser.parseFilterListResponse(json);
    }
    
}
