/*
 * Posts the access key, session credentials, device sncode and an area number as parameters, with
 * empty headers, and parses the reply with ResponseParser.parseAverageResponse into an
 * AmountResponse.
 */
package com.pelralia.bolebao.network.request;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.response.AmountResponse;
import com.pelralia.volley.VolleyCallbacks;

public class DeviceTdsRequest extends VolleyCallbacks<AmountResponse>{
    
    private final int area;
    private final String sncode;
    private final String username;
    private final String password;
    
    /**
     * area is a primitive int, so it always has a value; 0 is sent as "0".
     */
    public DeviceTdsRequest(@NonNull String sncode, @NonNull int area, @NonNull ResponseListener<AmountResponse> listener) {
        super(1, listener);
        this.sncode = sncode;
        this.area = area;
        this.username = SessionManager.getInstance().getDeviceId();
        // Credentials are captured at construction, not when the request is sent.
        this.password = SessionManager.getInstance().getSerialNumber();
    }

    @Override
    protected String getUrlPath() {
        return "api/device/tds";
    }

    @Override
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("accessKey", "ACCESS_KEY_PLACEHOLDER");
        params.put("username", username);
        params.put("password", password);
        params.put("sncode", sncode);
        // String.valueOf renders the int in decimal, so area 12 becomes "12" and -1 becomes "-1".
        params.put("area", String.valueOf(area));
        return params;
    }

    @Override
    protected AmountResponse parseResponse(String json) throws JSONException {
        return parseDeviceTds(json);
    }
    
    /**
     * parseResponse forwards here; a subclass can override it, and JSONException propagates.
     */
    protected AmountResponse parseDeviceTds(String json) throws JSONException{
        return ResponseParser.parseAverageResponse(json);
    }
    
}
