/*
 * Stand-in server part: the purifier cloud's TCP link (127.0.0.1:8600) for tests and the start
 * command. One JSON envelope per line {"encrypt","cmd","serial","data"}; data is either plain or
 * {"AES":HEX} (AES/CBC/PKCS5Padding, key = iv = the key string's UTF-8 bytes, upper-case hex).
 * F000->F001 login, F002->F003 status by MAC, F006->F007 (un)subscribe, F008->F009 heartbeat;
 * replies echo the request's serial and encryption mode. Pushes F004 and 1000 carry serial "0".
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

final class TcpLink {

    static final String DEFAULT_KEY = "0123456789abcdef";
    static final int INTERVAL = 60;

    private final StandInServer server;
    private final ServerSocket listener;
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();

    TcpLink(StandInServer server, int port) throws IOException {
        this.server = server;
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        StandInServer.daemon("standin-tcp-accept", () -> {
            while (true) {
                try {
                    Session s = new Session(listener.accept());
                    sessions.add(s);
                    StandInServer.daemon("standin-tcp-session", s);
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Pushes to every session subscribed to the unit (by SN or module MAC): F004 when online is set, 1000 per datapoint. */
    void push(String sn, String mac, Boolean online, List<Map<String, Object>> datapoints) {
        for (Session s : sessions) {
            for (Map.Entry<String, String[]> sub : s.subs.entrySet()) {
                String id = sub.getKey();
                if (!StandInServer.sameId(id, sn) && !StandInServer.sameId(id, mac)) continue;
                boolean enc = "1".equals(sub.getValue()[1]);
                if (online != null) s.send("F004", "0", enc, map("mac", id, "status", online ? "online" : "offline"));
                String cmd = sub.getValue()[0];
                if (cmd != null && !cmd.trim().isEmpty() && !cmd.contains("1000")) continue;
                for (Map<String, Object> dp : datapoints) s.send("1000", "0", enc, map("Mac", id, "datapoint", dp));
            }
        }
    }

    /** Operator view: the signed-in sessions of a user, each with its subscribed ids and heartbeats answered. */
    List<Map<String, Object>> sessions(String user) {
        List<Map<String, Object>> l = new java.util.ArrayList<Map<String, Object>>();
        for (Session s : sessions) if (s.user != null && s.user.equals(user)) l.add(map("subs", new java.util.ArrayList<String>(s.subs.keySet()), "beats", s.beats));
        return l;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static String aes(boolean encrypt, String text, String key) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        if (encrypt) {
            StringBuilder b = new StringBuilder();
            for (byte x : c.doFinal(text.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x & 0xff));
            return b.toString();
        }
        byte[] in = new byte[text.length() / 2];
        for (int n = 0; n < in.length; n++) in[n] = (byte) Integer.parseInt(text.substring(2 * n, 2 * n + 2), 16);
        return new String(c.doFinal(in), StandardCharsets.UTF_8);
    }

    private final class Session implements Runnable {
        final Socket socket;
        final OutputStream out;
        /** subscribed id as the client wrote it -> {sub_cmd, encrypt flag of the F006}. */
        final Map<String, String[]> subs = new ConcurrentHashMap<String, String[]>();
        volatile String user;
        volatile String key = DEFAULT_KEY;
        volatile int beats;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) handle(line.trim());
                }
            } catch (IOException ignored) {
            } finally {
                sessions.remove(this);
                try { socket.close(); } catch (IOException ignored) { }
            }
        }

        private void handle(String line) {
            JSONObject env;
            JSONObject data;
            boolean enc;
            try {
                env = new JSONObject(line);
                enc = "1".equals(env.optString("encrypt"));
                Object d = env.opt("data");
                if (enc && d instanceof JSONObject) d = new JSONObject(aes(false, ((JSONObject) d).optString("AES"), key));
                data = d instanceof JSONObject ? (JSONObject) d : new JSONObject();
            } catch (Exception e) {
                System.err.println("standin tcp: unreadable line " + line + " (" + e + ")");
                return;
            }
            String cmd = String.valueOf(env.opt("cmd"));
            String serial = env.opt("serial") == null ? "" : String.valueOf(env.opt("serial"));
            Map<String, Object> r = map("result", "0", "errorCode", "");
            if ("F000".equals(cmd)) {
                String u = str(data.opt("userName"));
                if (server.tcpLogin(u, str(data.opt("password")))) {
                    user = u;
                    r.put("aes_key", key);
                } else {
                    r = fail("用户名或密码错误");
                }
                send("F001", serial, enc, r);
            } else if ("F002".equals(cmd)) {
                String st = server.tcpStatus(str(data.opt("mac")));
                if (user == null) r = fail("未登录");
                else if (st == null) r = fail("设备不存在");
                else r.put("status", st);
                send("F003", serial, enc, r);
            } else if ("F006".equals(cmd)) {
                String id = str(data.opt("mac"));
                if (user == null) r = fail("未登录");
                else if (server.tcpStatus(id) == null) r = fail("设备不存在");
                else if ("0".equals(str(data.opt("sub_or_not")))) subs.remove(id);
                else subs.put(id, new String[]{str(data.opt("sub_cmd")), enc ? "1" : "0"});
                send("F007", serial, enc, r);
            } else if ("F008".equals(cmd)) {
                r.put("interval", INTERVAL);
                beats++;
                send("F009", serial, enc, r);
            } else {
                System.err.println("standin tcp: unknown cmd " + cmd);
            }
        }

        private Map<String, Object> fail(String why) {
            return map("result", "1", "errorCode", why);
        }

        private String str(Object o) {
            return o == null ? "" : String.valueOf(o);
        }

        synchronized void send(String cmd, String serial, boolean enc, Map<String, Object> data) {
            try {
                Object d = data;
                if (enc) d = map("AES", aes(true, Wire.write(data), key));
                String line = Wire.write(map("encrypt", enc ? "1" : "0", "cmd", cmd, "serial", serial, "data", d)) + "\r\n";
                out.write(line.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception e) {
                sessions.remove(this);
            }
        }
    }
}
