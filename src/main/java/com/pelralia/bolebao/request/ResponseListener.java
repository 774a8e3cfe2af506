/*
 * Receives either the parsed data or the error for one request, called through Request.
 */
package com.pelralia.bolebao.request;

public interface ResponseListener<T> {

    public void onSuccess(T response);
    public void onError(RequestException error);

}
