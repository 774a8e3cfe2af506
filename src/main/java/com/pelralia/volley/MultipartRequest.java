/*
 * Builds a multipart/form-data request body from two mutable maps, one of text fields and one of
 * files, which callers fill through the getters before the request is sent. getBody writes each
 * text part and then each file part, each preceded by a boundary line and its part headers, then
 * closes with the terminating boundary. File contents are streamed into memory, and any read
 * failure is reported as Volley's AuthFailureError. The request runs at low priority.
 */
package com.pelralia.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class MultipartRequest<T> extends VolleyCallbacks<T> {
    /**
     * A fixed boundary string; it marks every part and, with a trailing "--", the end of the body.
     */
    private static final String BOUNDARY = "----VolleyPlusMultipartBoundary";
    private Map<String,File> files = new HashMap<>();
    private Map<String,String> stringParts = new HashMap<>();
    public MultipartRequest(ResponseListener<T> listener){
        super(1,listener);
    }

    /**
     * Returns the live map, so entries put into it here are the ones getBody sends.
     */
    public Map<String, File> getFiles() {
        return files;
    }

    public Map<String, String> getStringParts() {
        return stringParts;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh empty map on every call, so no extra headers are sent.
        return new HashMap<>();
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        // The boundary in this header must match the one written between parts in getBody, or the
        // server cannot split the parts.
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    /**
     * multipart/form-data 正文：先写字符串部分，再写文件部分。
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> parts = getStringParts();
            // Both getters may be overridden, so a null map just means no parts of that kind.
            // Order within each group follows HashMap iteration.
            if (parts != null) {
                for (Map.Entry<String, String> e : parts.entrySet()) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
                    // A null text value is sent as an empty part, not the string "null".
                    out.write((e.getValue() == null ? "" : e.getValue()).getBytes("UTF-8"));
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            Map<String, File> fileParts = getFiles();
            if (fileParts != null) {
                for (Map.Entry<String, File> e : fileParts.entrySet()) {
                    // The filename is the file's own name, not its path, and every file is
                    // labelled application/octet-stream.
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + e.getValue().getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    FileInputStream in = new FileInputStream(e.getValue());
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        // Copies the file in 8192 byte chunks; a file that opens but is empty
                        // yields a part with no content.
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The closing delimiter ends with "--" and is written even when both maps are empty,
            // giving a body of just this line.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // Wraps a missing file or read error in AuthFailureError, the only checked exception
            // getBody is declared to throw.
            throw new AuthFailureError("multipart body: " + e.getMessage());
        }
        return out.toByteArray();
    }

    @Override
    public Request.Priority getPriority() {
        return Request.Priority.LOW;
    }

    @Override
    public String toString() {

        // getTrafficStatsTag() is shown in hex, so 255 prints as "0xff".
        String url = "0x" + Integer.toHexString(getTrafficStatsTag());
        String headers = null;
        String body = null;
        String stringPart = null;
        String imagePart=null;
        // If AuthFailureError is thrown, it is printed and not rethrown. Fields read before it keep their
        // values and the rest stay null.
        try {
            headers = getHeaders() != null ? getHeaders().toString() : null;
            // Calling toString on the byte array gives its type and identity hash, not the body
            // text; getBody runs twice here, reading every file each time.
            body = getBody() != null ? getBody().toString() : null;
            stringPart=getStringParts()!=null?getStringParts().toString():null;
            imagePart=getFiles()!=null?getFiles().toString():null;

        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        return new StringBuilder("[ ] ").append(getUrl()).append(" ").append(url).append(" ").
                append(getPriority())
                .append(" [headers] ").append(headers)
                .append(" [body] ").append(body)
                .append("[stringPart] ").append(stringPart)
                .append("[imagePart] ").append(imagePart)
                .toString();
    }
}
