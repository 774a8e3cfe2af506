/*
 * Posts the access key and a device sncode as parameters to the image configuration path, with
 * empty headers and no session credentials, and parses the reply with
 * ResponseParser.parsePicResponse into a PairResponse.
 */
package com.pelralia.bolebao.network.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.response.PairResponse;
import com.pelralia.volley.VolleyCallbacks;

public class DeviceImageConfigRequest extends VolleyCallbacks<PairResponse>{
    
    private final String sncode;
    
    public DeviceImageConfigRequest(String sncode, ResponseListener<PairResponse> listener) {
        super(1, listener);
        this.sncode = sncode;
    }

    @Override
    protected String getUrlPath() {
        return "api/device/configure/img";
    }

    @Override
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    @Override
    protected Map<String, String> getParams() {
        // Two entries only: unlike the other device posts, no username or password is included.
        Map<String, String> params = new HashMap<>();
        params.put("accessKey", "ACCESS_KEY_PLACEHOLDER");
        params.put("sncode", sncode);
        return params;
    }

    @Override
    protected PairResponse parseResponse(String json) throws JSONException {
        return parseImageConfig(json);
    }
    
    /**
     * Overridable parse hook; a JSONException from the parser propagates to the base class.
     */
    protected PairResponse parseImageConfig(String json) throws JSONException{
        return ResponseParser.parsePicResponse(json);
    }
    
}
