/*
 * Fetches chart data for one device and one time value. sncode and time go in headers next to the
 * access key and session credentials, no parameter map is given, and
 * ResponseParser.parseTdsHistoryResponse turns the reply into a DeviceListResponse.
 */
package com.pelralia.bolebao.network.request;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.response.DeviceListResponse;
import com.pelralia.volley.VolleyCallbacks;

public class DeviceChartRequest extends VolleyCallbacks<DeviceListResponse>{
    
    private final String sncode;
    private final String time;
    private final String username;
    private final String password;

    /**
     * sncode and time are stored as given with no format check, and the server receives them
     * verbatim as header values.
     */
    public DeviceChartRequest(@NonNull String sncode, @NonNull String time, @NonNull ResponseListener<DeviceListResponse> listener) {
        super(0, listener);
        this.sncode = sncode;
        this.time = time;
        // Credentials are captured here at construction, not when the request is sent.
        this.username = SessionManager.getInstance().getDeviceId();
        this.password = SessionManager.getInstance().getSerialNumber();
    }

    @Override
    protected String getUrlPath() {
        return "api/device/chart";
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("accessKey", "ACCESS_KEY_PLACEHOLDER");
        headers.put("username", username);
        headers.put("password", password);
        // The device and time selectors join the credentials in the headers because this request
        // supplies no parameter map.
        headers.put("sncode", sncode);
        headers.put("time", time);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected DeviceListResponse parseResponse(String json) throws JSONException {
        return parseDeviceChart(json);
    }
    
    protected DeviceListResponse parseDeviceChart(String json) throws JSONException{
        return ResponseParser.parseTdsHistoryResponse(json);
    }
    
}
