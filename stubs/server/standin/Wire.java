/*
 * Stand-in server helpers (for the stand-in purifier cloud in StandInServer): the JSON text of its
 * answers (written by org.json, which android-all puts on the test class path), the reading of one
 * HTTP request (query, form or multipart body, headers), a reply holder, and the generated files
 * (PNG pictures through javax.imageio, a zip for the update package, MD5).
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import org.json.JSONObject;

final class Wire {

    /** The JSON text of a value made of Maps, Lists, numbers, Strings, Booleans and null (org.json writes it). */
    static String write(Object v) {
        return String.valueOf(JSONObject.wrap(v));
    }

    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: inputs are looked up in the query, then the form (or multipart) body, then the headers. */
    static final class Req {
        final String method, path;
        final Headers headers;
        final Map<String, String> query = new HashMap<String, String>(), form = new HashMap<String, String>();
        byte[] file;
        String fileName;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            headers = ex.getRequestHeaders();
            path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            fields(ex.getRequestURI().getRawQuery(), query);
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            byte[] body = bo.toByteArray();
            String ct = headers.getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/")) multipart(body, ct);
            else if (body.length > 0) fields(new String(body, StandardCharsets.UTF_8), form);
        }

        String p(String name) {
            String v = query.get(name);
            if (v == null) v = form.get(name);
            return v != null ? v : headers.getFirst(name);
        }

        private static void fields(String s, Map<String, String> into) {
            if (s == null) return;
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int e = kv.indexOf('=');
                into.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
            }
        }

        private static String dec(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private void multipart(byte[] body, String ct) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (!bm.find()) return;
            byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int next = indexOf(body, delim, start);
                int he = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || he < 0 || he > next) break;
                String hdr = new String(body, start, he - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, he + 4, Math.max(he + 4, next - 2));
                Matcher fn = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(hdr);
                Matcher nm = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"").matcher(hdr);
                if (fn.find()) {
                    file = content;
                    fileName = fn.group(1);
                } else if (nm.find()) {
                    form.put(nm.group(1), new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] h, byte[] n, int from) {
            outer:
            for (int i = from; i <= h.length - n.length; i++) {
                for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small RGB PNG with a diagonal gradient from c1 to c2 (javax.imageio encodes it). */
    static byte[] png(int w, int h, int c1, int c2) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = 0;
                for (int sh = 16; sh >= 0; sh -= 8) {
                    int a = c1 >> sh & 0xff, b = c2 >> sh & 0xff;
                    rgb |= (a + (b - a) * (x + y) / (w + h - 2)) << sh;
                }
                img.setRGB(x, y, rgb);
            }
        }
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            return bo.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A zip holding one entry. */
    static byte[] zip(String entry, byte[] content) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ZipOutputStream z = new ZipOutputStream(bo);
            z.putNextEntry(new ZipEntry(entry));
            z.write(content);
            z.closeEntry();
            z.close();
            return bo.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
