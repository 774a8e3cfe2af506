/*
 * Runs a request/response exchange over one socket. add records a request in a key-indexed pending
 * map and a priority queue, WriterThread drains the queue onto the socket, and ReaderThread feeds
 * each received line back through onLine. Lines are parsed on a shared pool thread, matched to
 * pending requests by key and handed to the Delivery. A timeout task on a shared executor sleeps
 * until the nearest deadline and fails overdue requests with TimeoutException. start must run
 * before queued requests are written, and stop shuts down both threads and clears pending.
 */
package com.pelralia.bolebao.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelralia.bolebao.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue implements LineListener {
    
    /**
     * Called for each request passed to finish, on the finishing thread, while the listeners list
     * is locked.
     */
    public interface FinishListener {
        public void onFinished(Request<?> request);
    }
    
    /**
     * Shared by all queues; with no core threads and a SynchronousQueue, each timeout task runs on
     * an idle thread or a new one, and idle threads end after 60 seconds.
     */
    private static final Executor queueExecutor = new ThreadPoolExecutor(0,
            Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            RequestUtils.threadFactory("Allo RequestQueue", true));
    
    private static ExecutorService processorPool;
    
    /**
     * Monitor the timeout task waits on; add notifies it so a new deadline is considered without
     * waiting out the old sleep.
     */
    private Object lock = new Object();

    /**
     * True while a timeout task is running; add sets it and processTimeouts clears it when pending
     * is empty.
     */
    private boolean running = false;
    
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            while (true) {
                long sleep = processTimeouts(System.nanoTime());
                if (sleep == -1) {
                    return;
                } else if (sleep > 0) {
                    // Splits the delay into the millisecond and nanosecond arguments of
                    // Object.wait. For example, 2,500,000,500 ns becomes 2500 ms and 500 ns, so
                    // nanos always stays below 1,000,000.
                    long millis = sleep / 1000000;
                    long nanos = sleep - millis * 1000000;
                    
                    synchronized (lock) {
                        try {
                            lock.wait(millis, (int) nanos);
                        } catch (InterruptedException ignore) {
                            // Ignore
                        }
                    }
                }
            }
        }
    };
    
    /** Used for generating monotonically-increasing sequence numbers for requests. */
    private AtomicInteger sequence = new AtomicInteger();
    
    /**
     * Requests awaiting a response, by key. A second request with the same key replaces the first
     * here, while both stay in queue.
     */
    private final Map<String, Request> pending = new HashMap<String, Request>();
    
    /**
     * Ordered by Request.compareTo: higher priority first, then lower sequence number.
     */
    private final PriorityBlockingQueue<Request> queue = new PriorityBlockingQueue<Request>();
    
    private final Delivery delivery;
    
    private List<FinishListener> listeners = new ArrayList<FinishListener>();
    
    private WriterThread writer;
    
    private ReaderThread reader;
    
    private Socket socket;
    
    private final ResponseParser parser;
    
    /**
     * Created lazily on first use and shared by all queues; synchronized so that concurrent first
     * callers get a single pool.
     */
    public synchronized static ExecutorService getProcessorPool() {
        if (processorPool == null) {
            processorPool = new ThreadPoolExecutor(0,
                    Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    RequestUtils.threadFactory("Allo Processor", false));
        }
        return processorPool;
    }
    
    public RequestQueue(Socket socket, ResponseParser parser, Delivery delivery) {
        this.socket = socket;
        this.delivery = delivery;
        this.parser = parser;
    }
    
    public RequestQueue(Socket socket, ResponseParser parser) {
        // The default delivery posts callbacks to the Android main thread.
        this(socket, parser, new MainThreadDelivery(new Handler(Looper.getMainLooper())));
    }
    
    /**
     * Stops any earlier reader and writer and clears pending before opening new threads. The
     * writer is started before the reader.
     */
    public void start() {
        stop();
        
        try{
            OutputStream output = socket.getOutputStream();
            writer = new WriterThread(queue, output, delivery);
            writer.start();
            
            InputStream input = socket.getInputStream();
            reader = new ReaderThread(input, this);
            reader.start();
        }catch(IOException e){
            LogUtils.error("RequestQueue", "Start failed.");
        }
    }
    
    /**
     * Because pending is cleared, later responses for those keys no longer match a request in
     * onLine.
     */
    public void stop() {
        if (reader != null) {
            reader.shutdown();
        }
        if (writer != null) {
            writer.shutdown();
        }
        synchronized (pending) {
            pending.clear();
        }
    }
    
    public int nextSequence() {
        return sequence.incrementAndGet();
    }
    
    public Request add(Request<?> request) {
        // Tag the request as belonging to this queue and add it to the set of current requests.
        request.setQueue(this);
        synchronized (pending) {
            pending.put(request.getKey(), request);
        }

        // Process requests in the order they are added.
        request.setSequence(nextSequence());

        // The sequence must be set first: comparePriority unboxes it, so a null sequence would
        // throw when the queue compares requests.
        queue.add(request);
        
        LogUtils.debug("RequestQueue", "add queue " + request.toString());
        
        // Starts the timeout task only if none is running. Otherwise the notifyAll below wakes the
        // waiting task so that it recomputes its sleep with this request's deadline.
        if (!running) {
            running = true;
            queueExecutor.execute(timeoutTask);
        }
        synchronized (lock) {
            lock.notifyAll();
        }
        
        return request;
    }
    
    /**
     * Called from {@link Request#finish()}, removes the request from the pending set
     * and notifies the finish listeners.
     */
    @SuppressWarnings("rawtypes")
    void finish(Request<?> request) {
        // Removal is by key, so it also drops any other request that is now stored under the same
        // key.
        synchronized (pending) {
            pending.remove(request.getKey());
        }
        synchronized (listeners) {
            for (FinishListener onFinished : listeners) {
                onFinished.onFinished(request);
            }
        }
    }
    
    /**
     * Returns -1 when pending is empty, which ends the timeout task. Otherwise it returns the
     * nanoseconds until the nearest deadline, capped at 30 seconds. After expiring one overdue
     * request it returns 1 ms, so the next overdue request is handled soon after. Example:
     * deadlines 5 s and 40 s away give 5 s; a single deadline 40 s away gives 30 s.
     */
    @SuppressWarnings("rawtypes")
    private long processTimeouts(long now) {
        // Find the earliest timeout.
        long nearest = Long.MAX_VALUE;
        Request earliest = null;
        synchronized (pending) {
            int i = 0;
            for (Request r : pending.values()) {
                ++i;
                long deadline = r.getDeadline();
                long timeRemaining = deadline - now;
                if (timeRemaining < nearest) {
                    nearest = timeRemaining;
                    earliest = r;
                }
            }
            
            if (i == 0) {
                running = false;
                return -1;
            } 
            
            if (nearest > 0) {
                return nearest > TimeUnit.SECONDS.toNanos(30) ?
                    TimeUnit.SECONDS.toNanos(30) : nearest;
            }
            
            // Only the most overdue request expires per call; once it is removed from pending, a
            // late response for its key is not matched.
            if (earliest != null) {
                pending.remove(earliest.getKey());
            }
        }

        // Deliver the timeout error outside the lock.
        if (earliest != null) {
            Log.d("RequestQueue", "post error. [request] " + earliest.toString());
            // With MainThreadDelivery this also finishes the request and notifies the finish
            // listeners.
            delivery.deliverError(earliest, new TimeoutException());
        }
        return TimeUnit.MILLISECONDS.toNanos(1);
    }

    /**
     * Returns null for an unknown key, or for one that has already been finished, timed out or
     * cleared by stop.
     */
    public Request findRequest(String key){
        Request request = null;
        synchronized(pending){
            if(pending.containsKey(key)){
                request = pending.get(key);
            }
        }
        return request;
    }

    /**
     * Runs on the reader thread but parses on the processor pool, so responses to successive lines
     * may be parsed and delivered out of order. Lines that parse to null or to an empty key, or
     * whose key matches no pending request, are dropped.
     */
    @Override
    public void onLine(final String line) {
        getProcessorPool().execute(new Runnable() {
            public void run(){

                Response parsed = parser.parse(line);
                if(parsed != null && !TextUtils.isEmpty(parsed.key)){
                    Request request = findRequest(parsed.key);
                    if(request != null){
                        // The request stays in pending here; the delivery removes it when it calls
                        // finish.
                        delivery.deliverResponse(request, parsed);
                    }
                }
            }
        });
    }
    
}
