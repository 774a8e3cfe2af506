/*
 * Downloads one file over HTTP to a given path on a single background thread. It reports start,
 * progress, completion and errors to registered listeners on the thread whose Looper built the
 * singleton. download registers the listener and posts onStart, and it submits a worker only when
 * no download is running. The worker prepares the target file, follows redirects, checks free
 * space, copies the body in 8 KiB reads and checks the byte count. The worker and the handler
 * thread share the status and the listener list: the final status is set and listeners are cleared
 * inside posted runnables, so a new download can start only after that runnable has run.
 */
package com.pelralia.bolebao.util;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AppDownloader {

    /**
     * All callbacks run on the handler thread. The error argument of onError is the numeric status
     * code as a string, for example "3" for a network or HTTP failure.
     */
    public interface DownloadListener {
        void onStart(String url);

        void onProgress(String url, long progress, long length);

        void onComplete(String url, File file, String title);

        void onError(String url, String path, String error);
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton, so
     * every listener callback runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * A single thread, so at most one download body is copied at a time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set to STATUS_RUNNING on the calling thread when a worker is submitted. It keeps that value
     * until a posted runnable overwrites it with a result code. Every other value counts as idle.
     */
    private AtomicInteger status = new AtomicInteger(STATUS_IDLE);
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_RUNNING = 1;
    private static final int STATUS_COMPLETE = 2;
    private static final int STATUS_ERR_NET = 3;
    private static final int STATUS_ERR_LOCAL_NO_ENOUGH_SPACE = 6;
    private static final int STATUS_ERR_COMPONENT_LENGTH_MISMATCH = 4;

    private static AppDownloader instance;

    private AppDownloader() {
    }

    /**
     * Builds the instance on first use. The thread that makes that first call decides where
     * callbacks run, because the Handler field is created with the instance.
     */
    public static AppDownloader getInstance() {
        if (null == instance) {
            synchronized (AppDownloader.class) {
                instance = new AppDownloader();
            }
        }
        return instance;
    }

    /**
     * Drops only the static reference. The next getInstance builds a fresh downloader with its own
     * executor, Handler and idle status, while this object keeps its state.
     */
    public void reset() {
        instance = null;
    }

    public void download(final String url, final String path, final String name, final DownloadListener listener) {
        // The lock makes contains-then-add a single step across concurrent download calls, so the
        // same listener is not registered twice.
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        // onStart goes only to this call's listener and is posted even when a download is already
        // running. In that case the listener joins the running download and receives its progress
        // and result, which carry that download's url.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(url);
            }
        });

        // Complete and error states count as idle, so the downloader can be reused once a result
        // has been delivered. While running, a call only registers its listener.
        if (isIdle()) {
            status.set(STATUS_RUNNING);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    InputStream in = null;
                    OutputStream out = null;
                    HttpURLConnection conn = null;

                    try {
                        File file = new File(path);
                        // createNewFile returns false when the file already exists. In that case,
                        // other files in the same directory whose names contain ".apk" are
                        // deleted, and the target is deleted and created again so it starts empty.
                        if (file.createNewFile()) {
                            Log.i("AppLoader", "created a new file for app.");
                        } else {
                            File[] fs = file.getParentFile().listFiles();
                            for (File f: fs) {
                                if (f.isFile() && f.getName().contains(".apk")) {
                                    if (!f.getName().equals(file.getName())) {
                                        if (f.delete()) {
                                            Log.i("AppLoader", "delete File -->  " + f.getName());
                                        }
                                    }
                                }
                            }
                            if (file.delete() && file.createNewFile()) {
                                Log.i("AppLoader", "created a new file for app, cause of broken file");
                            }
                        }

                        conn = openConnection2(url);
                        int redirect = 0;
                        // Redirects are followed by hand, up to 5 hops. If the response is still
                        // 3xx after that, it reaches the status check below and is reported as
                        // code 3.
                        while (conn.getResponseCode() / 100 == 3 && redirect < 5) {
                            String location = conn.getHeaderField("Location");
                            conn.disconnect();
                            conn = openConnection2(location);
                            ++redirect;
                        }

                        // Any non-2xx response, for example 404, ends the task with code 3. Status
                        // stays RUNNING until the posted runnable runs.
                        if (conn.getResponseCode() / 100 != 2) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    status.set(STATUS_ERR_NET);
                                    for (DownloadListener lis : listeners) {
                                        if (null != lis) {
                                            lis.onError(url, path, String.valueOf(status));
                                        }
                                    }
                                    listeners.clear();
                                }
                            });

                            return;
                        }

                        // getContentLength returns -1 when the server sends no length. Then the
                        // space check below always passes, the final length check is skipped, and
                        // progress reports -1 as the length.
                        final long contentLength = conn.getContentLength();
                        if (file.getUsableSpace() < contentLength) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    status.set(STATUS_ERR_LOCAL_NO_ENOUGH_SPACE);
                                    for (DownloadListener lis : listeners) {
                                        if (null != lis) {
                                            lis.onError(url, path, String.valueOf(status));
                                        }
                                    }
                                    listeners.clear();
                                }
                            });

                            return;
                        }

                        final String absolutePath = file.getAbsolutePath();
                        out = new FileOutputStream(file);
                        in = new FullSkipInputStream(conn.getInputStream());
                        int readBytes = 0;
                        // 1024 << 3 = 8192 bytes per read.
                        byte[] bytes = new byte[1024 << 3];
                        long hasReadBytes = 0;
                        // progress is reported once every 8 chunks
                        int chunkCount = 0;

                        while ((readBytes = in.read(bytes)) != -1) {
                            out.write(bytes, 0, readBytes);
                            hasReadBytes += readBytes;
                            // Progress counts reads, not bytes. A read can return fewer than 8192
                            // bytes, so a report comes after at most 64 KiB. Bytes read after the
                            // last full group of 8 reads get no progress report, only the
                            // completion call.
                            if (++chunkCount >= 8) {
                                // A final copy, so the posted runnable sees the count at this
                                // moment rather than later updates.
                                final long finalHasReadBytes = hasReadBytes;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (DownloadListener lis : listeners) {
                                            if (null != lis) {
                                                lis.onProgress(url, finalHasReadBytes, contentLength);
                                            }
                                        }
                                    }
                                });

                                chunkCount = 0;
                            }
                        }
                        out.flush();

                        conn.disconnect();
                        in.close();
                        out.close();

                        // With a known length, any other byte count (for example 1000 of 2048
                        // bytes) is reported with code 4 instead of completion. The written file
                        // stays at path.
                        if (contentLength >= 0 && hasReadBytes != contentLength) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    status.set(STATUS_ERR_COMPONENT_LENGTH_MISMATCH);
                                    for (DownloadListener lis : listeners) {
                                        if (null != lis) {
                                            lis.onError(url, path, String.valueOf(status));
                                        }
                                    }
                                    listeners.clear();
                                }
                            });

                            return;
                        }

                        // The name argument reaches listeners as the title of onComplete.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                status.set(STATUS_COMPLETE);
                                for (DownloadListener lis : listeners) {
                                    if (null != lis) {
                                        lis.onComplete(url, new File(absolutePath), name);
                                    }
                                }
                                listeners.clear();
                            }
                        });
                    } catch (Exception e) {
                        Log.e("AppLoader", String.valueOf(e.getMessage()));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                status.set(STATUS_ERR_NET);
                                for (DownloadListener lis : listeners) {
                                    if (null != lis) {
                                        lis.onError(url, path, String.valueOf(status));
                                    }
                                }
                                listeners.clear();
                            }
                        });
                    } finally {
                        // Runs on every exit path, including the early returns. The error stream
                        // is read to its end and closed before the connection is disconnected.
                        if (null != conn) {
                            // drain and close the error stream before disconnecting
                            InputStream errorStream = conn.getErrorStream();
                            try {
                                int read;
                                byte[] buffer = new byte[1024 << 3];
                                if (null != errorStream) {
                                    while ((read = errorStream.read(buffer, 0, buffer.length)) != -1) { }
                                }
                            } catch (IOException e) {
                                Log.e("AppLoader", e.getMessage());
                            } finally {
                                if (null != errorStream) {
                                    try {
                                        errorStream.close();
                                    } catch (IOException e) {
                                        Log.e("AppLoader", e.getMessage());
                                    }
                                }
                            }

                            conn.disconnect();
                        }

                        // After a successful copy the streams are already closed. These calls
                        // cover the paths that return or throw before that point.
                        if (null != in) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                Log.e("AppLoader", e.getMessage());
                            }
                        }

                        if (null != out) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                Log.e("AppLoader", e.getMessage());
                            }
                        }
                    }
                }
            });
        } else {
            Log.i("AppLoader", "app downloading...");
        }
    }

    private boolean isIdle() {
        // True for idle, complete and every error code.
        return status.get() != STATUS_RUNNING;
    }

    private HttpURLConnection openConnection2(String _url) throws IOException {
        // Percent-encodes every character outside the allowed set, so a space becomes %20. The %
        // sign is allowed, so escapes already in the url are kept as they are.
        String url = Uri.encode(_url, "@#&=*+-_.,:!?()/~'%");
        HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
        // Connect and read timeouts are 30 seconds each. A timeout throws and is reported through
        // the catch block.
        conn.setConnectTimeout(1000 * 30);
        conn.setReadTimeout(1000 * 30);
        return conn;
    }

    // Skips the full requested length, reading single bytes when the underlying stream skips nothing.
    private static class FullSkipInputStream extends FilterInputStream {

        public FullSkipInputStream(InputStream in) {
            super(in);
        }

        @Override
        public long skip(long length) throws IOException {
            // Example: for skip(10), the wrapped stream skips 4, then 0, then 5. The zero triggers
            // a one-byte read, so the total is 4 + 1 + 5 = 10. If that read hits end of stream,
            // the loop stops and returns the smaller total. A length of zero or less returns 0.
            long total = 0;
            while (total < length) {
                long skip = this.in.skip(length - total);
                if (skip == 0) {
                    if (read() >= 0) {
                         ++skip;
                    } else {
                         break;
                    }
                }
                total += skip;
            }
            return total;
        }
    }
}
