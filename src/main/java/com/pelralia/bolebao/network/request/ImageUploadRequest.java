/*
 * Uploads one file as a multipart request: getFiles supplies the file under the part name "file",
 * and getStringParts supplies the access key, session credentials and image name as text parts. It
 * extends MultipartRequest rather than VolleyCallbacks, its path has no api/ segment, and
 * ResponseParser.parseBaseResponse parses the reply.
 */
package com.pelralia.bolebao.network.request;

import android.support.annotation.NonNull;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.network.ResponseParser;
import com.pelralia.bolebao.network.response.BaseResponse;
import com.pelralia.volley.MultipartRequest;
import com.pelralia.volley.VolleyCallbacks;

public class ImageUploadRequest extends MultipartRequest<BaseResponse>{
    
    private final File file;
    private final String imageName;
    private final String username;
    private final String password;
    
    public ImageUploadRequest(@NonNull String imageName, @NonNull File file, @NonNull VolleyCallbacks.ResponseListener<BaseResponse> listener) {
        // Only the listener is passed up; no method code is given, unlike the VolleyCallbacks
        // requests.
        super(listener);
        this.imageName = imageName;
        this.file = file;
        this.username = SessionManager.getInstance().getDeviceId();
        this.password = SessionManager.getInstance().getSerialNumber();
    }

    @Override
    protected String getUrlPath() {
        return "image/upload";
    }

    @Override
    public Map<String, File> getFiles() {
        Map<String, File> files = new HashMap<>();
        // The File is passed on as given; whether it exists or can be read is not checked here.
        files.put("file", file);
        return files;
    }

    @Override
    public Map<String, String> getStringParts() {
        Map<String, String> params = new HashMap<>();
        params.put("accessKey", "ACCESS_KEY_PLACEHOLDER");
        params.put("username", username);
        params.put("password", password);
        // imageName is sent as a separate text part, independent of the file's own name on disk.
        params.put("imageName", imageName);
        return params;
    }

    @Override
    protected BaseResponse parseResponse(String json) throws JSONException {
        return parseImageUpload(json);
    }
    
    protected BaseResponse parseImageUpload(String json) throws JSONException{
        return ResponseParser.parseBaseResponse(json);
    }
    
}
