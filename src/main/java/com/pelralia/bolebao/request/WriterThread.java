/*
 * Background thread that takes requests from a shared blocking queue, in the queue's order, and
 * writes each body followed by CRLF to the output stream, flushing after each one. Canceled
 * requests are finished without being written, and requests whose body HexUtils.isEmpty accepts
 * are not written. A write IOException reaches the request as a SendException carrying the elapsed
 * time. shutdown sets quit, interrupts a blocking take and closes the stream.
 */
package com.pelralia.bolebao.request;

import android.os.Process;
import android.os.SystemClock;

import com.pelralia.bolebao.util.HexUtils;
import com.pelralia.bolebao.util.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;

public class WriterThread extends Thread {

    private final BlockingQueue<Request> queue;
    private volatile OutputStream output;
    private final Delivery delivery;
    private volatile boolean quit = false;
    
    public WriterThread(BlockingQueue<Request> queue, OutputStream output, Delivery delivery) {
        this.queue = queue;
        this.output = output;
        this.delivery = delivery;
    }

    /**
     * The interrupt makes take throw; with quit already set, run then returns instead of waiting
     * for the next request.
     */
    public void shutdown() {
        quit = true;
        interrupt();
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
            }
            output = null;
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            if (output == null) {
                LogUtils.error("ServerDispatcher", "OutputStream is null");
                return;
            }

            long startTimeMs, elapsedMs;
            while (true) {
                // Timing starts before take, so the elapsed time in a SendException includes time
                // spent waiting in the queue.
                startTimeMs = SystemClock.elapsedRealtime();

                // Get a request from the queue.
                Request request;
                try {
                    request = queue.take();
                } catch (InterruptedException e) {
                    // An interrupt without quit set only retries take.
                    if(quit){
                        return;
                    }
                    continue;
                }

                // If the request was cancelled already, do not send it.
                if (request.isCanceled()) {
                    request.finish();
                    continue;
                }

                // Reads the volatile field once, so a shutdown that sets it to null cannot swap
                // the stream in the middle of a write.
                OutputStream out = output;
                if (out != null && ! HexUtils.isEmpty(request.getBody())) {
                    try {
                        out.write(request.getBody());

                        // Each message is terminated by CRLF.
                        String crlf = "\r\n";
                        out.write(crlf.getBytes("UTF-8"));
                        out.flush();

                    } catch (IOException e) {
                        SendException error = new SendException(e);
                        elapsedMs = SystemClock.elapsedRealtime() - startTimeMs;
                        error.setElapsed(elapsedMs);
                        // A successful write delivers nothing here; the response arrives later
                        // through the reader and RequestQueue.onLine.
                        delivery.deliverError(request, error);
                    } catch(Exception e) {
                        
                    }
                }
            }
    }

}
