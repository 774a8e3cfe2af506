package com.pelralia.bolebao.request;

import android.os.Handler;

import java.util.concurrent.Executor;

public class MainThreadDelivery implements Delivery {

    private final Executor executor;

    /**
     * Every delivery is posted to the handler's looper thread, so listener callbacks never run on
     * the reader, writer or processor threads.
     */
    public MainThreadDelivery(final Handler handler) {
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    @Override
    public void deliverResponse(Request<?> request, Response<?> response) {
        deliverWithCallback(request, response, null);
    }

    /**
     * A convenience method for enqueuing a response to be delivered on a
     * given executor along with an additional runnable that will be executed after the response is
     * delivered.
     */
    @SuppressWarnings("rawtypes")
    public void deliverWithCallback(Request<?> request, Response<?> response, Runnable runnable) {
        executor.execute(new DeliveryRunnable(request, response, runnable));
    }
    
    @Override
    public void deliverError(Request<?> request, RequestException error) {
        Response<?> response = Response.failure(error);
        executor.execute(new DeliveryRunnable(request, response, null));
    }

    /**
     * A Runnable used for delivering responses to a listener on the
     * handler's thread.
     */
    @SuppressWarnings("rawtypes")
    private class DeliveryRunnable implements Runnable {

        private final Request request;
        private final Response response;
        private final Runnable runnable;

        public DeliveryRunnable(Request request, Response response, Runnable runnable) {
            this.request = request;
            this.response = response;
            this.runnable = runnable;
        }

        /**
         * Canceled or already-delivered requests still call finish, so the queue removes them from
         * pending and notifies its finish listeners.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // If this request has canceled, finish it and don't deliver.
            if (request.isCanceled()) {
                request.finish();
                return;
            }
            
            // If a response was already delivered, just finish it.
            if (request.isDelivered()) {
                request.finish();
                return;
            }
            
            if (response.isSuccess()) {
                request.deliverResponse(response);
            } else {
                request.deliverError(response.error);
            }
            
            // Marked before finish, so a second DeliveryRunnable already posted for this request
            // only finishes it.
            request.markDelivered();
            request.finish();
            
            // The extra runnable runs only after a real delivery, never for canceled or
            // already-delivered requests.
            if (runnable != null) {
                runnable.run();
            }
        }

    }

}
