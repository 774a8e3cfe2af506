/*
 * Error delivered when a pending request passes its deadline without a matching response.
 */
package com.pelralia.bolebao.request;

public class TimeoutException extends RequestException {
    
}
