package com.pelralia.volley;

import com.android.volley.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Files and string parts are kept in two separate maps. The getters return the live maps, so
 * callers add parts by putting entries into them.
 */
public abstract class MultipartRequest<T> extends VolleyCallbacks<T> {
    private Map<String,File> files = new HashMap<>();
    private Map<String,String> stringParts = new HashMap<>();
    public MultipartRequest(ResponseListener<T> listener){
        super(1,listener);
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public Map<String, String> getStringParts() {
        return stringParts;
    }

    @Override
    protected Map<String, String> A() {
        return null;
    }

    @Override
    protected Map<String, String> j() {
        return null;
    }

    @Override
    public Request.Priority getPriority() {
        // LOW priority puts these uploads behind requests at normal or higher priority in the
        // queue.
        return Request.Priority.LOW;
    }

    @Override
    public String toString() {

        // c() is shown in hex, so 255 prints as "0xff".
        String url = "0x" + Integer.toHexString(c());
        String headers = null;
        String body = null;
        String stringPart = null;
        String imagePart=null;
        // If a_2 is thrown, it is printed and not rethrown. Fields read before it keep their
        // values and the rest stay null.
        try {
            headers = i() != null ? i().toString() : null;
            body = n() != null ? n().toString() : null;
            stringPart=getStringParts()!=null?getStringParts().toString():null;
            imagePart=getFiles()!=null?getFiles().toString():null;

        } catch (com.android.volley.a_2 e) {
            e.printStackTrace();
        }
        return new StringBuilder("[ ] ").append(d()).append(" ").append(url).append(" ").
                append(getPriority())
                .append(" [headers] ").append(headers)
                .append(" [body] ").append(body)
                .append("[stringPart] ").append(stringPart)
                .append("[imagePart] ").append(imagePart)
                .toString();
    }
}
