/*
 * Immutable result of one request. A success carries a key, a message and parsed data; a failure
 * carries only a RequestException, plus an empty key. isSuccess tells the two apart by whether
 * error is null, and RequestQueue uses key to find the pending request a parsed response belongs
 * to.
 */
package com.pelralia.bolebao.request;

public class Response<T>{

    public final RequestException error;
    public final String message;
    public final String key;

    /** Parsed response to be delivered to {@link Request#deliverResponse(Response)}. */
    public final T data;

    /** Creates a successful response. */
    public static <T> Response<T> success(String key, String message, T data) {
        return new Response<T>(key, message, data);
    }

    /** Creates an error response. */
    public static <T> Response<T> failure(RequestException error) {
        return new Response<T>(error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    private Response(String key, String message, T data) {
        this.key = key;
        this.message = message;
        this.data = data;
        this.error = null;
    }

    private Response(RequestException error) {
        this.message = null;
        this.data = null;
        this.key = "";
        this.error = error;
    }
    
}
