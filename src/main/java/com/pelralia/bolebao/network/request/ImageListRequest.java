/*
 * Fetches the image list with only the access key header and no parameters, and parses the reply
 * with ResponseParser.parseImageResponse into a UserInfoResponse.
 */
package com.pelralia.bolebao.network.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.response.UserInfoResponse;
import com.pelralia.volley.VolleyCallbacks;

public class ImageListRequest extends VolleyCallbacks<UserInfoResponse>{

    public ImageListRequest(ResponseListener<UserInfoResponse> listener) {
        super(0, listener);
    }

    @Override
    protected String getUrlPath() {
        return "api/image/list";
    }

    @Override
    public Map<String, String> getHeaders() {
        // No session credentials are sent, so this request does not depend on SessionManager.
        Map<String, String> headers = new HashMap<>();
        headers.put("accessKey", "ACCESS_KEY_PLACEHOLDER");
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected UserInfoResponse parseResponse(String json) throws JSONException {
        return parseImageList(json);
    }
    
    /**
     * Overridable parse hook; a JSONException from the parser propagates to the base class.
     */
    protected UserInfoResponse parseImageList(String json) throws JSONException{
        return ResponseParser.parseImageResponse(json);
    }

}
