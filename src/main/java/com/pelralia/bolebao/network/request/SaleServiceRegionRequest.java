/*
 * Fetches the region list for service forms with only the access key header and no parameters, and
 * parses the reply with ResponseParser.parseRegionListResponse into a RegionListResponse.
 */
package com.pelralia.bolebao.network.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.response.RegionListResponse;
import com.pelralia.volley.VolleyCallbacks;

public class SaleServiceRegionRequest extends VolleyCallbacks<RegionListResponse>{

    public SaleServiceRegionRequest(ResponseListener<RegionListResponse> listener) {
        super(0, listener);
    }

    @Override
    protected String getUrlPath() {
        return "api/saleservice/region";
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // No session credentials are attached, so this request can be built without any session
        // values.
        headers.put("accessKey", "ACCESS_KEY_PLACEHOLDER");
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected RegionListResponse parseResponse(String json) throws JSONException {
        return parseSaleServiceRegion(json);
    }
    
    /**
     * Overridable parse hook; a JSONException from the parser propagates to the base class.
     */
    protected RegionListResponse parseSaleServiceRegion(String json) throws JSONException{
        return ResponseParser.parseRegionListResponse(json);
    }
    
}
