package com.pelralia.bolebao.request;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

/**
 * Ordered by priority, then by sequence, so requests can wait in a PriorityBlockingQueue.
 */
public class Request<T> implements Comparable{

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }
    
    private boolean canceled = false;
    private boolean delivered = false;
    private String charset = "UTF-8";
    /**
     * Unset until RequestQueue.add assigns it; comparePriority relies on it being set.
     */
    private Integer sequence;
    private long deadline;
    private RequestQueue queue;
    /**
     * Links a parsed Response back to this request; requests sharing a key replace each other in
     * the pending map.
     */
    private final String key;
    private ResponseListener<T> listener;
    private final byte[] body;

    @Override
    public int compareTo(Object anotherRequest) {
        return comparePriority((Request) anotherRequest);
    }

    public Request(String index, byte[] content, ResponseListener<T> listener) {
        this.key = index;
        this.body = content;
        this.listener = listener;
        // The deadline counts from construction, not from when the request is queued or sent.
        this.deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
    }
    
    public Request(String index, byte[] content) {
        this(index, content, null);
    }

    /** Sets the timeout used for this request. Defaults to 10 seconds. */
    public Request<?> setTimeout(long seconds) {
        // Resets the deadline from now; the timeout task reads the new value on its next scan.
        deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        return this;
    }

    public long getDeadline() {
        return deadline;
    }

    public String getKey() {
        return key;
    }

    public Request<?> setListener(ResponseListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public Request<?> setQueue(RequestQueue queue) {
        this.queue = queue;
        return this;
    }

    /**
     * Set the sequence number of this request.  This is used by {@link RequestQueue} to maintain
     * FIFO ordering.
     */
    public final Request<?> setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    /**
     * Returns whether this request has been canceled. No callback is delivered for it.
     */
    public boolean isCanceled() {
        return canceled;
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * Mark this request as finished and notify its queue.
     */
    void finish() {
        // A request never added to a queue finishes with no effect.
        if (queue != null) {
            queue.finish(this);
        }
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    /**
     * Mark this request as having a response delivered on it. This can be used
     * later in the request's lifetime for suppressing identical responses.
     */
    public void markDelivered() {
        delivered = true;
    }

    public boolean isDelivered() {
        return delivered;
    }

    /**
     * Passes the parsed data to the listener, if any.
     */
    public void deliverResponse(Response<T> response) {
        if (listener != null) {
            listener.onSuccess(response.data);
        }
    }
    
    public void deliverError(RequestException error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Our comparator sorts from high to low priority, and secondarily by
     * sequence number to provide FIFO ordering.
     */
    public int comparePriority(Request<T> other) {
        Priority left = this.getPriority();
        Priority right = other.getPriority();

        // High-priority requests are "lesser" so they are sorted to the front.
        // Equal priorities are sorted by sequence number to provide FIFO ordering.
        return left == right ?
                this.sequence - other.sequence :
                right.ordinal() - left.ordinal();
    }

    @Override
    public String toString() {
        // Decodes the whole body with the charset field, UTF-8 by default.
        String text = new String(body, Charset.forName(charset));
        return (canceled ? "[x]" : "[ ]") + " [priority] " + getPriority() +
              " [sequence] " + sequence + " [index] " + key +
              " [body] " + text;
    }

}
