/*
 * Runs RequestQueue over a real loopback socket and checks the AES-encrypted body that
 * RequestBuilder makes. Before each test, a thread accepts one connection and reads one JSON
 * request per line, keeping the last one. It answers each request with an F001 reply that carries
 * the request's serial, except F008, which it never answers. The queue gets the client side of
 * that socket and a parser that turns each reply into a Response keyed by serial. One test checks
 * that the reply reaches the matching request, and another that an unanswered request times out.
 * The envelope test uses no socket.
 */
package com.pelralia.bolebao.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelralia.bolebao.crypto.AesHelper;
import com.pelralia.bolebao.request2.RequestBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TCP request queue and the AES envelope the TCP link rests on. */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
    /**
     * Port 0 in open() lets the system pick any free port, so parallel runs don't clash.
     */
    private ServerSocket server;
    private Socket client;
    /**
     * The last raw line the server thread read, so a test can check what was actually sent.
     */
    private final AtomicReference<String> received = new AtomicReference<>();

    @Before
    public void open() throws Exception {
        // The server thread is started before the client connects, and it accepts exactly one
        // connection.
        server = new ServerSocket(0);
        new Thread(() -> {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                OutputStream out = s.getOutputStream();
                String line;
                while ((line = in.readLine()) != null) {
                    received.set(line);
                    JSONObject req = new JSONObject(line);
                    if ("F008".equals(req.getString("cmd"))) {
                        continue; // never answered: the request must time out
                    }
                    // The reply echoes the request's serial, which is what lets the queue find the
                    // request it belongs to.
                    out.write(("{\"cmd\":\"F001\",\"serial\":\"" + req.getString("serial") + "\",\"data\":{\"result\":\"0\"}}\n")
                            .getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (Exception ignored) {
            }
        }).start();
        // The client connects to the port the server actually got.
        client = new Socket("127.0.0.1", server.getLocalPort());
    }

    @After
    public void close() throws Exception {
        // Closing the client ends the server thread's read loop; any exception there is swallowed.
        client.close();
        server.close();
    }

    private RequestQueue queue() {
        // The parser reads serial, cmd and data.result from each reply line and returns null for
        // any line it cannot parse.
        RequestQueue queue = new RequestQueue(client, body -> {
            try {
                JSONObject o = new JSONObject(body);
                return Response.success(o.getString("serial"), o.getString("cmd"), o.getJSONObject("data").getString("result"));
            } catch (Exception e) {
                return null;
            }
        });
        // The queue is started before any request is added.
        queue.start();
        return queue;
    }

    /**
     * Polls for up to 15 s, idling the main looper each round so that anything posted to it runs.
     */
    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void replyIsDeliveredToTheRequestWithTheSameSerial() throws Exception {
        RequestQueue queue = queue();
        AtomicReference<Object> result = new AtomicReference<>();
        @SuppressWarnings("unchecked")
        Request<String> login = new RequestBuilder().buildLogin("join", "13800138000", "md5", false);
        login.setListener(new ResponseListener<String>() {
            @Override public void onSuccess(String response) { result.set(response); }
            @Override public void onError(RequestException error) { result.set(error); }
        });
        queue.add(login);
        waitFor(result);
        queue.stop();
        assertEquals("0", result.get());
        JSONObject sent = new JSONObject(received.get());
        assertEquals("F000", sent.getString("cmd"));
        // The serial on the wire is the request's key, and the echoed reply with it is what
        // resolved the listener.
        assertEquals(login.getKey(), sent.getString("serial"));
        assertEquals("13800138000", sent.getJSONObject("data").getString("userName"));
    }

    /**
     * The heartbeat is expected to be a command the server skips, so only the queue's timeout can
     * end it.
     */
    @Test
    public void unansweredRequestTimesOut() throws Exception {
        RequestQueue queue = queue();
        AtomicReference<Object> result = new AtomicReference<>();
        Request<String> heartbeat = new RequestBuilder().buildHeartbeat();
        // A timeout of 1 keeps the wait well inside waitFor's 15 s.
        heartbeat.setTimeout(1);
        heartbeat.setListener(new ResponseListener<String>() {
            @Override public void onSuccess(String response) { result.set(response); }
            @Override public void onError(RequestException error) { result.set(error); }
        });
        queue.add(heartbeat);
        waitFor(result);
        queue.stop();
        assertTrue(String.valueOf(result.get()), result.get() instanceof TimeoutException);
    }

    /**
     * Building the subscribe request is enough to check its encryption; nothing is sent over the
     * socket.
     */
    @Test
    public void encryptedEnvelopeCarriesTheDataAsAesHex() throws Exception {
        RequestBuilder builder = new RequestBuilder();
        Request<?> request = builder.buildSubscribe("C89346A1B2C3", "1000", true, true);
        JSONObject envelope = new JSONObject(new String(request.getBody(), StandardCharsets.UTF_8));
        assertEquals("1", envelope.getString("encrypt"));
        String hex = envelope.getJSONObject("data").getString("AES");
        // The AES hex is in upper case.
        assertEquals(hex.toUpperCase(), hex);
        // Decrypting with the builder's own aesKey must give back the plain data: the MAC, and
        // sub_or_not "1" for true.
        JSONObject data = new JSONObject(AesHelper.decrypt(hex, builder.aesKey));
        assertEquals("C89346A1B2C3", data.getString("mac"));
        assertEquals("1", data.getString("sub_or_not"));
    }
}
