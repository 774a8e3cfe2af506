/*
 * Error delivered when writing a request's body or terminator to the output stream throws
 * IOException.
 */
package com.pelralia.bolebao.request;

public class SendException extends RequestException {
    
    public SendException() {
        super();
    }
    
    public SendException(Throwable cause) {
        super(cause);
    }

}
