/*
 * Sends the access key, session credentials and device sncode through getParams with base code 1,
 * leaves the headers empty, and parses the reply with ResponseParser.parseDeviceDetailResponse
 * into a DataResponse.
 */
package com.pelralia.bolebao.network.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.response.DataResponse;
import com.pelralia.volley.VolleyCallbacks;

public class DeviceDetailsRequest extends VolleyCallbacks<DataResponse>{
    
    private final String sncode;
    private final String username;
    private final String password;
    
    public DeviceDetailsRequest(String sncode, ResponseListener<DataResponse> listener) {
        super(1, listener);
        this.sncode = sncode;
        this.username = SessionManager.getInstance().getDeviceId();
        this.password = SessionManager.getInstance().getSerialNumber();
    }

    @Override
    protected String getUrlPath() {
        return "api/device/details";
    }

    @Override
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    @Override
    protected Map<String, String> getParams() {
        // The map is rebuilt on every call, so getParams has no side effects and can be called
        // more than once.
        Map<String, String> params = new HashMap<>();
        params.put("accessKey", "ACCESS_KEY_PLACEHOLDER");
        params.put("username", username);
        params.put("password", password);
        params.put("sncode", sncode);
        return params;
    }

    @Override
    protected DataResponse parseResponse(String json) throws JSONException {
        return parseDeviceDetails(json);
    }
    
    /**
     * Overridable parse hook; a JSONException from the parser propagates to the base class.
     */
    protected DataResponse parseDeviceDetails(String json) throws JSONException{
        return ResponseParser.parseDeviceDetailResponse(json);
    }
    
}
