/*
 * Subclasses give a path, form parameters and a parser from text to T. getUrl builds the URL again
 * on each call from VolleyPlus's base URL, and a failed parse becomes a ParseError sent to the
 * listener's error side, while a success goes to its onResponse.
 */
package com.pelralia.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 请求基类：地址为 VolleyPlus 的 baseUrl 加上子类的路径，参数由 volley 以表单编码放入 POST 正文，
 * 回复按 UTF-8 解码后交给子类解析。
 */
public abstract class VolleyCallbacks<T> extends com.android.volley.Request<T> {

    private final ResponseListener<T> listener;

    /**
     * @param method 0 = GET, 1 = POST
     */
    public VolleyCallbacks(int method, ResponseListener<T> listener) {
        // The URL is not known yet: getUrlPath() may read a field the subclass sets after super().
        super(method, null, listener);
        // Kept for delivering successes, since the base class gets the listener only as the error
        // listener; with null, successes are dropped.
        this.listener = listener;
    }

    public interface ResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {
        @Override
        void onResponse(T response);

        @Override
        void onErrorResponse(VolleyError error);
    }

    protected abstract String getUrlPath();

    @Override
    protected abstract Map<String, String> getParams();

    protected abstract T parseResponse(String json) throws JSONException;

    @Override
    public String getUrl() {
        return VolleyPlus.getInstance().getBaseUrl() + getUrlPath();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and UTF-8 is used when none is
            // given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The cache fields come from the response headers.
            return Response.success(parseResponse(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
