/*
 * Keeps one long-lived TCP connection to the cloud. connectIfConfigured opens a socket on a
 * background thread, and login hands that socket to a RequestQueue and sends the login request. A
 * successful reply installs the AES key, subscribes each known device and starts a heartbeat that
 * reschedules itself on the main thread. The connecting flag, the socket and the queue are shared
 * between the connect thread and the main thread under the instance lock, and each callback
 * compares its captured queue with the current one, so replies for a connection that has already
 * been torn down are ignored. Any login, heartbeat or build failure calls disconnect, which resets
 * the state so a later connect can start over.
 */
package com.pelralia.bolebao.tcp;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.pelralia.bolebao.MyApplication;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.cache.DeviceInfo;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.request.Request;
import com.pelralia.bolebao.request.RequestException;
import com.pelralia.bolebao.request.RequestQueue;
import com.pelralia.bolebao.request.Response;
import com.pelralia.bolebao.request.ResponseListener;
import com.pelralia.bolebao.request.ResponseParser;
import com.pelralia.bolebao.request2.RequestBuilder;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;

import java.io.IOException;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

/**
 * 与云端的TCP长连接：登录（F000），登录成功后按模块MAC订阅各设备（F006）并定时心跳（F008），
 * 设备推送由 response.ResponseParser 交给 DeviceManager。服务器地址等取自 settings.xml。
 * 除连接线程外，所有方法都在主线程调用，回调也在主线程。
 */
public class TcpManager implements DeviceManager.ChangeListener {

    private static final String TAG = LogUtils.makeTag(TcpManager.class);

    private static TcpManager instance;

    /**
     * Runs heartbeatTask on the main thread; disconnect cancels it through this same handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final RequestBuilder builder = new RequestBuilder();

    /**
     * Receives the AES key after login together with the builder, so outgoing requests and
     * incoming replies switch to the key at the same moment.
     */
    private final com.pelralia.bolebao.response.ResponseParser responseParser = new com.pelralia.bolebao.response.ResponseParser();

    // 把收到的一行交给 response.ResponseParser，回复的 serial（topic）即对应请求的 key
    private final ResponseParser<ServerResponse> adapter = new ResponseParser<ServerResponse>() {
        @Override
        public Response<ServerResponse> parse(String body) {
            try {
                ServerResponse response = responseParser.parse(body);
                return Response.success(response.topic, response.message, response);
            } catch (JSONException e) {
                // A line that is not valid JSON gives null instead of throwing out of the read
                // path.
                return null;
            }
        }
    };

    /**
     * Module MACs already subscribed on this connection; disconnect clears it so that a new
     * connection subscribes every device again.
     */
    private final Set<String> subscribed = new HashSet<String>();

    /**
     * A single shared Runnable, so that disconnect can cancel a pending heartbeat with
     * removeCallbacks.
     */
    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            sendHeartbeat();
        }
    };

    /**
     * Fallback account; connectIfConfigured overwrites it with the session's values whenever both
     * of those are stored.
     */
    private String userName;
    private String password;

    /**
     * Loaded from resources on each connection attempt and used when the login, subscribe and
     * heartbeat requests are built.
     */
    private boolean encrypt;
    private String subCmd;
    /**
     * Seconds between heartbeats; it starts from resources and is replaced by any positive
     * interval the server sends back.
     */
    private int heartbeatSeconds;

    /**
     * True only while the background thread is opening the socket; login treats it being false as
     * a cancelled attempt.
     */
    private boolean connecting = false;
    private Socket socket;
    private RequestQueue queue;

    private TcpManager() {
    }

    public static synchronized TcpManager getInstance() {
        if (instance == null) {
            instance = new TcpManager();
        }
        return instance;
    }

    public synchronized void setCredentials(String userName, String md5Password) {
        this.userName = userName;
        this.password = md5Password;
    }

    /**
     * 有账户和服务器地址且尚未连接时，在后台线程连接并登录。会话中的账户（登录、自动登录、注册后都存于此）优先，
     * 否则用 setCredentials 给的
     */
    public synchronized void connectIfConfigured() {
        SessionManager session = SessionManager.getInstance();
        if (!CommonUtils.isBlank(session.getDeviceId()) && !CommonUtils.isBlank(session.getSerialNumber())) {
            setCredentials(session.getDeviceId(), session.getSerialNumber());
        }
        // Does nothing without an account, or while a connection is being opened or already
        // exists.
        if (CommonUtils.isBlank(userName) || CommonUtils.isBlank(password) || connecting || socket != null) {
            return;
        }
        Resources res = MyApplication.getInstance().getResources();
        final String host = res.getString(R.string.tcp_host);
        final int port = res.getInteger(R.integer.tcp_port);
        final String joinCode = res.getString(R.string.tcp_join_code);
        encrypt = res.getBoolean(R.bool.tcp_encrypt);
        subCmd = res.getString(R.string.tcp_sub_cmd);
        heartbeatSeconds = res.getInteger(R.integer.tcp_heartbeat_seconds);
        // A blank host, or a port of zero or less, leaves the manager idle without reporting an
        // error.
        if (CommonUtils.isBlank(host) || port <= 0) {
            return;
        }
        connecting = true;
        // Copied so the thread logs in with the account as it stood at this call, even if
        // setCredentials runs in the meantime.
        final String user = userName;
        final String pwd = password;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The blocking connect runs off the main thread, and only login, under the
                    // lock, touches shared state.
                    Socket s = new Socket(host, port);
                    login(s, joinCode, user, pwd);
                } catch (IOException e) {
                    LogUtils.error(TAG, "connect failed: " + e.getMessage());
                    // Clearing the flag lets the next connectIfConfigured try again.
                    synchronized (TcpManager.this) {
                        connecting = false;
                    }
                }
            }
        }, "TcpManager connect").start();
    }

    /**
     * Runs on the connect thread with the lock held. The queue is started before the login request
     * is added so that its reply can be read. The listeners check q against queue because a reply
     * can arrive after disconnect or after a reconnect has replaced the queue.
     */
    private synchronized void login(Socket s, String joinCode, String user, String pwd) {
        if (!connecting) {
            // disconnect() 在连接期间被调用
            closeQuietly(s);
            return;
        }
        connecting = false;
        socket = s;
        final RequestQueue q = new RequestQueue(s, adapter);
        queue = q;
        q.start();
        try {
            Request<ServerResponse> request = builder.buildLogin(joinCode, user, pwd, encrypt);
            request.setListener(new ResponseListener<ServerResponse>() {
                @Override
                public void onSuccess(ServerResponse response) {
                    if (q != queue) {
                        return;
                    }
                    if (!response.success) {
                        LogUtils.error(TAG, "login failed: " + response.message);
                        disconnect();
                        return;
                    }
                    // The builder and the reply parser both get the key before any subscription or
                    // heartbeat is built.
                    String aesKey = response.payload.get("aes_key");
                    if (!CommonUtils.isBlank(aesKey)) {
                        builder.aesKey = aesKey;
                        responseParser.aesKey = aesKey;
                    }
                    // From here on, any change in the device list calls subscribeDevices.
                    DeviceManager.getInstance().setDeviceListener(TcpManager.this);
                    subscribeDevices();
                    // The first heartbeat goes out at once; each later one is scheduled from the
                    // previous reply.
                    sendHeartbeat();
                }

                @Override
                public void onError(RequestException error) {
                    if (q == queue) {
                        disconnect();
                    }
                }
            });
            q.add(request);
        } catch (JSONException e) {
            disconnect();
        }
    }

    /**
     * 设备列表变化时订阅新出现的设备
     */
    @Override
    public void onDevicesChanged() {
        subscribeDevices();
    }

    /**
     * Set.add returns false for an id that is already present, so each module MAC is subscribed
     * only once per connection. Example: with devices A and B subscribed, if C appears then
     * onDevicesChanged sends a request for C alone.
     */
    private synchronized void subscribeDevices() {
        if (queue == null) {
            return;
        }
        for (DeviceInfo device : DeviceManager.getInstance().getDevices()) {
            if (!CommonUtils.isBlank(device.deviceId) && subscribed.add(device.deviceId)) {
                try {
                    queue.add(builder.buildSubscribe(device.deviceId, subCmd, true, encrypt));
                } catch (JSONException e) {
                    // Dropping the id after a build failure lets the next device change try it
                    // again.
                    subscribed.remove(device.deviceId);
                }
            }
        }
    }

    /**
     * 发送心跳；回复的 interval（秒）为下一次心跳的间隔。心跳失败说明连接已断，断开。
     */
    private synchronized void sendHeartbeat() {
        // Captured so the callbacks can tell whether the connection they belong to is still the
        // current one.
        final RequestQueue q = queue;
        if (q == null) {
            return;
        }
        try {
            Request<ServerResponse> request = builder.buildHeartbeat();
            request.setListener(new ResponseListener<ServerResponse>() {
                @Override
                public void onSuccess(ServerResponse response) {
                    if (q != queue) {
                        return;
                    }
                    String interval = response.payload.get("interval");
                    // Example: an interval of "30" gives a delay of 30 000 ms; a blank, zero or
                    // negative value keeps the previous number of seconds.
                    if (!CommonUtils.isBlank(interval) && Integer.parseInt(interval) > 0) {
                        heartbeatSeconds = Integer.parseInt(interval);
                    }
                    // The multiplication is done in long, so a large interval cannot overflow int.
                    handler.postDelayed(heartbeatTask, heartbeatSeconds * 1000L);
                }

                @Override
                public void onError(RequestException error) {
                    if (q == queue) {
                        disconnect();
                    }
                }
            });
            q.add(request);
        } catch (JSONException e) {
            disconnect();
        }
    }

    /**
     * Can be called in any state, because each step allows a null queue or socket. Clearing
     * connecting makes a connect thread that is still running close its new socket in login
     * instead of installing it.
     */
    public synchronized void disconnect() {
        connecting = false;
        handler.removeCallbacks(heartbeatTask);
        DeviceManager.getInstance().removeDeviceListener(this);
        subscribed.clear();
        if (queue != null) {
            queue.stop();
            queue = null;
        }
        if (socket != null) {
            closeQuietly(socket);
            socket = null;
        }
    }

    /**
     * Close errors are ignored because the socket is dropped either way.
     */
    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // 忽略
        }
    }
}
