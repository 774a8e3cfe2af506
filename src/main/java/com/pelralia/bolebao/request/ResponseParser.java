/*
 * Turns one received text line into a Response whose key names its request, or returns null.
 */
package com.pelralia.bolebao.request;

public interface ResponseParser<T> {
    
    public Response<T> parse(String body);

}
