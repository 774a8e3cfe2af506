/*
 * Background thread that reads an input stream line by line and passes each line, in order, to a
 * LineListener on this same thread. Reading stops at end of stream or on a read error. A null
 * stream ends the thread at once with a logged error. shutdown, called from another thread, sets
 * the quit flag and closes the stream.
 */
package com.pelralia.bolebao.request;

import android.os.Process;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ReaderThread extends Thread {
    
    private InputStream input;
    private LineListener listener;
    
    public ReaderThread(InputStream input, LineListener listener) {
        this.input = input;
        this.listener = listener;
    }
    
    private volatile boolean quit = false;
    
    /**
     * Closing the stream makes a blocked readLine return or throw, which ends the read loop.
     */
    public void shutdown() {
        quit = true;
        interrupt();
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
            }
            input = null;
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (input == null) {
            Log.e("ServerReceiver", "InputStream is null");
            return;
        }
        
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        
        while (true) {
            if (quit) {
                break;
            }
            try {
                String line;
                // At end of stream readLine returns null, and the thread ends.
                while ((line = reader.readLine()) != null) {
                    // onLine runs on this reader thread, so a slow listener delays reading of the
                    // next line.
                    listener.onLine(line);

                }
                break;
            } catch (IOException e) {
                Log.e("ServerReceiver", e.getMessage());
                break;
            } catch (NullPointerException e) {
                Log.e("ServerReceiver", e.getMessage());
                break;
            }
        }
    }

}
