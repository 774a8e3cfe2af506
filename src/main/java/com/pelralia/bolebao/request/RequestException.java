/*
 * Base error passed to response listeners; SendException and TimeoutException extend it, and
 * WriterThread records the elapsed send time on it.
 */
package com.pelralia.bolebao.request;

public class RequestException extends Exception {
    
    public final Response response;
    private long elapsed;
    
    public RequestException() {
        super();
        this.response = null;
    }
    
    public RequestException(Throwable cause) {
        super(cause);
        this.response = null;
    }
    
    void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

}
