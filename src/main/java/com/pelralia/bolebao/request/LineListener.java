/*
 * Receives text lines one at a time as ReaderThread reads them from a stream.
 */
package com.pelralia.bolebao.request;

public interface LineListener {
    
    public void onLine(String line);

}
