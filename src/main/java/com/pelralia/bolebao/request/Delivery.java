/*
 * Contract for handing a request either its parsed response or a request error.
 */
package com.pelralia.bolebao.request;

public interface Delivery {
    
    public void deliverResponse(Request<?> request, Response<?> response);
    
    public void deliverError(Request<?> request, RequestException error);
    
}
