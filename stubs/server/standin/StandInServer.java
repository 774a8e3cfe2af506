/*
 * Stand-in for the purifier cloud, used by the tests and the start command (not part of the app):
 * the HTTP API of both app versions (every path of shared/gaps/server-api.md on 127.0.0.1:80, any
 * Host), the TCP link (TcpLink, 127.0.0.1:8600), a push queue for the XG push stand-in, a file
 * store (/UploadedFile/<name>, the version file and the update apk, also over HTTPS on 443: Tls) and placeholder web pages.
 * Every answer is computed from the in-memory state below; /stub/... control endpoints play the
 * back office. startOnce() runs it in-process (once per JVM, in the system class loader even when
 * called from a Robolectric sandbox).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer implements HttpHandler {

    private static StandInServer instance;

    private static final List<String> OPEN = Arrays.asList("account/signup/get/smscode", "account/signup",
            "account/login", "account/password/change", "account/password/forget",
            "account/password/validate/messagecode", "account/password/submit/newpassword", "device/hint",
            "device/configure/img", "saleservice/region", "share/getshareword", "image/list");
    private static final List<String> AUTH = Arrays.asList("account/set", "account/details", "account/sync",
            "device/verify", "device/edit", "device/delete", "device/configure", "device/list", "device/details",
            "device/filter", "device/tds", "device/chart", "saleservice/add", "saleservice/list",
            "saleservice/cancel", "saleservice/delete", "saleservice/appraise", "score/getscore", "score/share");
    private static final String[] PROFILE = {"sex", "nickname", "usercount", "province", "city", "area", "address", "birthday", "imageName"};
    private static final List<String> NUMERIC = Arrays.asList("usercount", "province", "city", "area", "birthday",
            "toprovince", "tocity", "toarea");
    private static final String[] ORDER_TEXT = {"name", "phone", "address", "toaddress", "fault", "description", "mac", "snCode", "deviceName"};
    private static final String[] LIFE_KEYS = {"C1Life", "C2Life", "PPLife", "RoLife", "UFLife", "NFLife"};
    /** filterName, name, nameEN, shortname, rated days. */
    private static final String[][] FILTERS = {{"PPLife", "PP棉滤芯", "PP Cotton Filter", "PP", "180"},
            {"C1Life", "前置活性炭滤芯", "Pre Carbon Filter", "C1", "270"}, {"RoLife", "RO反渗透膜", "RO Membrane", "RO", "730"},
            {"UFLife", "超滤膜", "UF Membrane", "UF", "540"}, {"NFLife", "纳滤膜", "NF Membrane", "NF", "730"},
            {"C2Life", "后置活性炭滤芯", "Post Carbon Filter", "C2", "365"}};
    private static final String REGIONS = "110000,北京市,1;110100,北京市,110000;110101,东城区,110100;110105,朝阳区,110100;"
            + "310000,上海市,1;310100,上海市,310000;310101,黄浦区,310100;310104,徐汇区,310100;"
            + "440000,广东省,1;440100,广州市,440000;440103,荔湾区,440100;440106,天河区,440100;"
            + "440300,深圳市,440000;440304,福田区,440300;440305,南山区,440300;"
            + "330000,浙江省,1;330100,杭州市,330000;330102,上城区,330100;330106,西湖区,330100;330200,宁波市,330000";

    static final class Account {
        String user, pwd, prevPwd, appVersion, appType, token;
        long lastShareDay = -1;
        final Map<String, Object> p = new LinkedHashMap<String, Object>();
    }

    static final class Sms { String user, purpose, code; boolean used; }

    /** One filter of a unit: f is its FILTERS row (filterName, name, nameEN, shortname, rated days). */
    static final class Filter {
        final String[] f;
        final int order;
        int life;

        Filter(String[] f, int order, int life) {
            this.f = f;
            this.order = order;
            this.life = life;
        }

        Map<String, Object> json() {
            int days = Integer.parseInt(f[4]);
            return m("name", f[1], "nameEN", f[2], "shortname", f[3], "daylife", days * life / 100, "life", life,
                    "url", "https://mall.example/filter/" + f[3], "note", "建议每" + days / 30 + "个月更换一次",
                    "noteEN", "Replace every " + days / 30 + " months", "order", order, "filterName", f[0]);
        }
    }

    static final class Unit {
        String sn, mac = "", devicePic, wifipic = "wifi_guide.png", filterpic = "filter_guide.png";
        boolean online, show = true, division;
        int fault, waterTDS, drinkTDS;
        double perDW, allDW;
        final List<Filter> filters = new ArrayList<Filter>();
        /** day -> {waterTDS, dWaterTDS, health}. */
        final TreeMap<LocalDate, int[]> history = new TreeMap<LocalDate, int[]>();

        void record() {
            history.put(LocalDate.now(), new int[]{waterTDS, drinkTDS, health(waterTDS, drinkTDS)});
        }
    }

    static final class Binding {
        final String user, sn;
        String name = "净水器", wifi = "";

        Binding(String user, String sn) {
            this.user = user;
            this.sn = sn;
        }
    }

    static final class Order {
        String owner, gone;
        final Map<String, Object> f = new LinkedHashMap<String, Object>();
    }

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final List<Sms> codes = new ArrayList<Sms>();
    private final Map<String, Unit> units = new LinkedHashMap<String, Unit>();
    /** The unit a request last named: the one in the user's hands, whose module a Wi-Fi set-up finds (/stub/module). */
    private Unit inHand;
    private final List<Binding> bindings = new ArrayList<Binding>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final List<Map<String, Object>> regions = new ArrayList<Map<String, Object>>();
    private final Map<String, List<Map<String, Object>>> pushes = new HashMap<String, List<Map<String, Object>>>();
    private final Random random = new Random();
    private String adImage = "ad_welcome.png", adUrl = "http://www.purifier.example/", versionName = "1.0.0";
    private String hint = "请扫描机身侧面标签上的二维码，或手动输入机身上的SN码（如BLB0000001）";
    private String sharewords = "我家净水器的出水TDS只有个位数，喝得放心！";
    private long adTime = System.currentTimeMillis();
    private int versionCode = 1, shareReward = 10, nextOrder = 1;
    private TcpLink tcp;

    /** Starts the stand-in once per JVM; later calls (from any class loader) do nothing. */
    public static synchronized void startOnce() {
        if (instance != null) return;
        ClassLoader sys = ClassLoader.getSystemClassLoader();
        if (StandInServer.class.getClassLoader() != sys) {
            try {
                Class<?> c = Class.forName(StandInServer.class.getName(), true, sys);
                if (c != StandInServer.class) {
                    c.getMethod("startOnce").invoke(null);
                    instance = new StandInServer();
                    return;
                }
            } catch (Exception e) {
                // not on the system class path: run in this class loader
            }
        }
        final StandInServer s = new StandInServer();
        final Exception[] err = new Exception[1];
        // started from a daemon thread, so the HTTP dispatcher thread is a daemon too
        try {
            daemon("standin-start", () -> {
                try {
                    s.start();
                } catch (Exception e) {
                    err[0] = e;
                }
            }).join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (err[0] instanceof BindException) System.out.println("stand-in: port in use, using the stand-in already running there");
        else if (err[0] != null) throw new IllegalStateException("stand-in server failed to start", err[0]);
        Tls.trust();
        instance = s;
    }

    private void start() throws IOException {
        seed();
        int hp = Integer.getInteger("standin.http.port", 80), tp = Integer.getInteger("standin.tcp.port", 8600);
        tcp = new TcpLink(this, tp);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), hp), 50);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        System.out.println("stand-in server: HTTP 127.0.0.1:" + hp + ", TCP 127.0.0.1:" + tp);
        try {
            Tls.serve(this, http.getExecutor());
        } catch (Exception e) {
            System.out.println("stand-in: no HTTPS for the update apk's host: " + e);
        }
    }

    static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    // ------------------------------------------------------------------ seed data

    private void seed() {
        Account a = newAccount("13800138000", Wire.md5("123456"));
        a.p.put("province", 440000);
        a.p.put("city", 440300);
        a.p.put("area", 440305);
        for (int i = 1; i <= 9; i++) {
            Unit u = new Unit();
            u.sn = String.format("BLB%07d", i);
            u.mac = "C89346" + u.sn.substring(4); // its Wi-Fi module's, until a set-up reports another
            u.devicePic = i % 2 == 1 ? "device_ro.png" : "device_uf.png";
            // odd SNs are RO units (PP, C1, RO, C2), even SNs UF units (PP, C1, UF, NF, C2)
            for (String[] f : FILTERS) {
                int n = u.filters.size() + 1;
                if (i % 2 == 1 ? !f[0].matches("UF.*|NF.*") : !f[0].startsWith("Ro")) u.filters.add(new Filter(f, n, 100 - (i * 11 + n * 23) % 70));
            }
            LocalDate today = LocalDate.now();
            for (int k = 60; k >= 1; k--) {
                int w = 110 + (i * 17 + k * 13) % 90, d = 5 + (i * 7 + k * 11) % 30;
                u.history.put(today.minusDays(k), new int[]{w, d, health(w, d)});
            }
            u.waterTDS = 110 + (i * 29) % 90;
            u.drinkTDS = 5 + (i * 3) % 30;
            u.perDW = (20 + i * 3) / 10.0;
            u.allDW = 150 + i * 42.5;
            u.record();
            units.put(u.sn, u);
        }
        for (String r : REGIONS.split(";")) {
            String[] x = r.split(",");
            regions.add(m("areaCode", Integer.parseInt(x[0]), "areaName", x[1], "parentId", Integer.parseInt(x[2])));
        }
        images.put("ad_welcome.png", Wire.png(96, 160, 0x2a7fd4, 0xbfe6ff));
        images.put("device_ro.png", Wire.png(64, 96, 0xdddddd, 0x3399cc));
        images.put("device_uf.png", Wire.png(64, 96, 0xeeeeee, 0x33aa66));
        images.put("wifi_guide.png", Wire.png(120, 80, 0xffffff, 0xff9900));
        images.put("filter_guide.png", Wire.png(120, 80, 0xffffff, 0x0099aa));
    }

    private Account newAccount(String user, String md5) {
        Account a = new Account();
        a.user = user;
        a.pwd = md5.toLowerCase();
        Object[] d = {"1", "", 4, 0, 0, 0, "", 0, 0L, ""};
        String[] k = {"sex", "nickname", "usercount", "province", "city", "area", "address", "score", "birthday", "imageName"};
        for (int i = 0; i < k.length; i++) a.p.put(k[i], d[i]);
        accounts.put(user, a);
        return a;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    public void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            Wire.Req r = new Wire.Req(ex);
            synchronized (this) {
                out = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = fail("服务器错误: " + e);
        }
        Wire.Raw raw = out instanceof Wire.Raw ? (Wire.Raw) out
                : new Wire.Raw(200, "application/json; charset=UTF-8", Wire.write(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(raw.status, head || raw.body.length == 0 ? -1 : raw.body.length);
        if (!head) ex.getResponseBody().write(raw.body);
        ex.close();
    }

    private Object route(Wire.Req r) {
        String p = r.path;
        if (p.regionMatches(true, 0, "UploadedFile/", 0, 13)) {
            String name = p.substring(13);
            byte[] b = images.get(name);
            return b == null ? new Wire.Raw(404, "text/plain; charset=UTF-8", ("no such file: " + name).getBytes(StandardCharsets.UTF_8))
                    : new Wire.Raw(200, imageType(name), b);
        }
        if (p.equals("files/app-version.json")) return m("success", true, "msg", "", "versionCode", versionCode, "versionName", versionName);
        Matcher apk = Pattern.compile("files/(?:acmewater|app)-(.+)\\.apk").matcher(p);
        if (apk.matches()) {
            // The served apk is not an installable app, unlike a real update package: it is a zip
            // holding only assets/version.txt with the current version code and name. Only a
            // request for the current versionName gets it; any other version gives 404.
            return apk.group(1).equals(versionName) ? new Wire.Raw(200, "application/vnd.android.package-archive", Wire.zip("assets/version.txt",
                    ("versionCode=" + versionCode + "\nversionName=" + versionName + "\n").getBytes(StandardCharsets.UTF_8)))
                    : new Wire.Raw(404, "text/plain; charset=UTF-8", ("no apk for version " + apk.group(1)).getBytes(StandardCharsets.UTF_8));
        }
        if (p.startsWith("stub/")) return control(p.substring(5), r);
        if (p.equals("image/upload")) return upload(r);
        if (p.startsWith("api/")) return api(p.substring(4), r);
        String host = String.valueOf(r.headers.getFirst("Host")).replaceFirst(":\\d+$", "");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(host + "/" + p) + "</title></head><body><h1>"
                + esc(host) + "</h1><p>" + esc("/" + p) + "</p></body></html>";
        return new Wire.Raw(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ the app's API

    private Object api(String path, Wire.Req r) {
        Account a = null;
        if (AUTH.contains(path)) {
            a = accounts.get(r.p("username"));
            String pwd = r.p("password");
            if (a == null || pwd == null || !a.pwd.equalsIgnoreCase(pwd)) return fail("用户名或密码错误");
        } else if (!OPEN.contains(path)) {
            return new Wire.Raw(404, "application/json; charset=UTF-8", Wire.write(fail("no such api: " + path)).getBytes(StandardCharsets.UTF_8));
        }
        String u = r.p("username"), sn = r.p("sncode");
        Unit unit = sn == null ? null : units.get(sn.trim().toUpperCase());
        if (unit != null) inHand = unit;
        Binding b = a == null || unit == null ? null : binding(a.user, unit.sn);
        switch (path) {
            case "account/signup/get/smscode":
                if (u == null || !u.matches("1\\d{10}")) return fail("手机号码格式不正确");
                return accounts.containsKey(u) ? fail("用户已注册") : sms(u, "signup");
            case "account/password/forget":
                return accounts.containsKey(u) ? sms(u, "reset") : fail("用户不存在");
            case "account/password/validate/messagecode":
                return code(u, r.p("messagecode"), null) != null ? ok() : fail("验证码错误");
            case "account/signup": {
                if (accounts.containsKey(u)) return fail("用户已注册");
                Sms c = code(u, r.p("messagecode"), "signup");
                String pwd = r.p("password"), again = r.p("repassword");
                if (c == null) return fail("验证码错误");
                if (blank(pwd)) return fail("密码不能为空");
                if (again != null && !again.equalsIgnoreCase(pwd)) return fail("两次输入的密码不一致");
                c.used = true;
                newAccount(u, pwd);
                return ok("msg", "注册成功");
            }
            case "account/password/submit/newpassword": {
                Account x = accounts.get(u);
                Sms c = code(u, r.p("messagecode"), "reset");
                String np = r.p("newpassword");
                if (x == null) return fail("用户不存在");
                if (c == null) return fail("验证码错误");
                if (blank(np)) return fail("密码不能为空");
                c.used = true;
                x.prevPwd = x.pwd;
                x.pwd = np.toLowerCase();
                return ok("msg", "密码已重置");
            }
            case "account/login": {
                Account x = accounts.get(u);
                String pwd = r.p("password");
                if (x == null) return fail("用户不存在");
                if (pwd == null || !x.pwd.equalsIgnoreCase(pwd)) return fail("密码错误");
                x.appVersion = r.p("appVersion");
                x.appType = r.p("appType");
                x.token = r.p("token");
                return ok("msg", "登录成功");
            }
            case "account/password/change": {
                Account x = accounts.get(u);
                String op = r.p("old_password"), np = r.p("new_password");
                if (x == null) return fail("用户不存在");
                if (blank(np)) return fail("新密码不能为空");
                if (x.pwd.equalsIgnoreCase(String.valueOf(op))) {
                    x.prevPwd = x.pwd;
                    x.pwd = np.toLowerCase();
                    return ok("msg", "密码已修改");
                }
                // a retry of a change that already went through
                return x.pwd.equalsIgnoreCase(np) && String.valueOf(op).equalsIgnoreCase(String.valueOf(x.prevPwd)) ? ok("msg", "密码已修改") : fail("原密码错误");
            }
            case "account/set":
                // a partial profile: a field that arrives blank or 0 keeps what is stored
                for (String k : PROFILE) {
                    String v = r.p(k);
                    if (blank(v) || !k.equals("usercount") && v.trim().equals("0")) continue;
                    a.p.put(k, k.equals("birthday") ? (Object) num(v) : NUMERIC.contains(k) ? (Object) (int) num(v) : v);
                }
                return ok("msg", "保存成功");
            case "account/details":
                return ok("user", new LinkedHashMap<String, Object>(a.p));
            case "account/sync":
                return ok("js", "<html><head><meta charset=\"utf-8\"></head><body><script>document.cookie='mall_user="
                        + a.user + ";path=/';</script></body></html>");
            case "score/getscore":
                return ok("score", a.p.get("score"));
            case "score/share": {
                long day = LocalDate.now().toEpochDay();
                if (a.lastShareDay != day) {
                    a.lastShareDay = day;
                    a.p.put("score", (Integer) a.p.get("score") + shareReward);
                }
                return ok("score", a.p.get("score"));
            }
            case "share/getshareword":
                return ok("share", m("sharewords", sharewords));
            case "image/list":
                return adImage == null ? fail("没有图片") : ok("image", adImage, "time", adTime, "url", adUrl);
            case "saleservice/region":
                return ok("list", regions);
            case "device/hint":
                return ok("hint", hint);
            case "device/list": {
                List<Object> list = new ArrayList<Object>();
                for (Binding x : bindings) if (x.user.equals(a.user)) list.add(item(x, units.get(x.sn), false));
                return ok("list", list);
            }
            case "device/configure": {
                for (Binding x : bindings) {
                    Unit y = units.get(x.sn);
                    if (!x.user.equals(a.user) || !sameId(y.mac, r.p("mac"))) continue;
                    if (r.p("wifiname") != null) x.wifi = r.p("wifiname");
                    if (!blank(r.p("devicename"))) x.name = r.p("devicename");
                    goOnline(y);
                    return ok("msg", "配置成功");
                }
                return fail("设备不存在");
            }
            default:
                break;
        }
        if (path.startsWith("saleservice/")) return order(path.substring(12), a, r);
        if (unit == null) return fail("SN无效");
        switch (path) {
            case "device/configure/img":
                return ok("wifipic", unit.wifipic, "filterpic", unit.filterpic);
            case "device/filter":
                return ok("filter", filters(unit));
            case "device/tds":
                return ok("average", average(num(r.p("area")), unit));
            case "device/chart": {
                Matcher t = Pattern.compile("(\\d{4})-(\\d{1,2})").matcher(String.valueOf(r.p("time")).trim());
                if (!t.matches() || Integer.parseInt(t.group(2)) < 1 || Integer.parseInt(t.group(2)) > 12) return fail("时间格式错误");
                YearMonth ym = YearMonth.of(Integer.parseInt(t.group(1)), Integer.parseInt(t.group(2)));
                List<Object> data = new ArrayList<Object>();
                for (int d = 1; d <= 31; d++) {
                    int[] h = d <= ym.lengthOfMonth() ? unit.history.get(ym.atDay(d)) : null;
                    if (h == null) h = new int[3];
                    data.add(m("date", d, "dWaterTDS", h[1], "waterTDS", h[0], "health", h[2]));
                }
                return ok("data", data);
            }
            case "device/verify": {
                Binding owner = binding(null, unit.sn);
                return owner != null && !owner.user.equals(a.user) ? fail("该设备已被其他用户绑定") : ok("msg", "SN有效");
            }
            case "device/edit": {
                String mac = r.p("macaddress");
                if (b == null) {
                    if (blank(mac)) return fail("设备未绑定");
                    if (binding(null, unit.sn) != null) return fail("该设备已被其他用户绑定");
                    bindings.add(b = new Binding(a.user, unit.sn));
                }
                if (!blank(mac)) unit.mac = mac;
                if (!blank(r.p("devicename"))) b.name = r.p("devicename");
                if (r.p("wifiname") != null) b.wifi = r.p("wifiname");
                if (!blank(mac)) goOnline(unit);
                return ok("msg", "保存成功");
            }
            default:
                break;
        }
        if (b == null) return fail("设备未绑定");
        if (path.equals("device/delete")) {
            bindings.remove(b);
            return ok("msg", "删除成功");
        }
        // device/details; O sends the user's county as area
        Map<String, Object> d = item(b, unit, true);
        if (!blank(r.p("area"))) d.put("average", average(num(r.p("area")), unit));
        return ok("division", unit.division, "device", d);
    }

    private Object order(String path, Account a, Wire.Req r) {
        Order o = orders.get(String.valueOf(r.p("id")));
        if (o != null && (!o.owner.equals(a.user) || "delete".equals(o.gone))) o = null;
        long now = System.currentTimeMillis();
        if (path.equals("list")) {
            List<Object> list = new ArrayList<Object>();
            for (Order x : orders.values()) {
                if (x.owner.equals(a.user) && x.gone == null && String.valueOf(x.f.get("type")).equals(r.p("type"))) list.add(x.f);
            }
            Collections.reverse(list);
            return ok("list", list);
        }
        if (path.equals("add")) {
            if (!blank(r.p("id"))) {
                if (o == null || o.gone != null) return fail("订单不存在");
                if ((Integer) o.f.get("state") != 1) return fail("订单已受理，不能修改");
            } else {
                int type = (int) num(r.p("type"));
                if (type < 1 || type > 3) return fail("服务类型错误");
                o = new Order();
                o.owner = a.user;
                Object[] d = {"id", String.valueOf(nextOrder++), "type", type, "state", 1, "province", 0, "city", 0, "area", 0,
                        "toprovince", 0, "tocity", 0, "toarea", 0, "remark", "", "images", new ArrayList<String>(), "time", 0L,
                        "score", 0, "content", "", "createTime", now, "acceptTime", 0L, "handingTime", 0L, "completeTime", 0L, "appraiseTime", 0L};
                for (int i = 0; i < d.length; i += 2) o.f.put((String) d[i], d[i + 1]);
                for (String k : ORDER_TEXT) o.f.put(k, "");
                orders.put((String) o.f.get("id"), o);
            }
            for (String k : ORDER_TEXT) if (r.p(k) != null) o.f.put(k, r.p(k));
            for (String k : new String[]{"province", "city", "area", "toprovince", "tocity", "toarea"}) {
                if (!blank(r.p(k))) o.f.put(k, (int) num(r.p(k)));
            }
            if (r.p("imageName") != null) {
                List<String> pics = new ArrayList<String>();
                for (String s : r.p("imageName").split(",")) if (!s.trim().isEmpty()) pics.add(s.trim());
                o.f.put("images", pics);
            }
            long time = num(r.p("time"));
            if (time > 0) o.f.put("time", time);
            else if ((Long) o.f.get("time") == 0) {
                int days = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12 ? 2 : 1;
                o.f.put("time", LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            }
            return ok("msg", "提交成功", "ordertime", o.f.get("time"), "id", o.f.get("id"));
        }
        if (o == null) return fail("订单不存在");
        int state = (Integer) o.f.get("state");
        if (path.equals("cancel")) {
            if (o.gone == null && state != 1) return fail("订单已受理，不能撤销");
            o.gone = "cancel";
            return ok("msg", "已撤销");
        }
        if (path.equals("delete")) {
            o.gone = "delete";
            return ok("msg", "删除成功");
        }
        // appraise
        if (state == 4) return ok("msg", "已评价");
        if (state != 3 || o.gone != null) return fail("订单尚未完成，不能评价");
        o.f.put("state", 4);
        o.f.put("score", (int) num(r.p("score")));
        o.f.put("content", r.p("content") == null ? "" : r.p("content"));
        o.f.put("appraiseTime", now);
        return ok("msg", "评价成功");
    }

    private Object upload(Wire.Req r) {
        Account a = accounts.get(r.p("username"));
        if (a == null || r.p("password") == null || !a.pwd.equalsIgnoreCase(r.p("password"))) return fail("用户名或密码错误");
        if (r.file == null) return fail("没有文件");
        String name = blank(r.p("imageName")) ? r.fileName : r.p("imageName");
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty()) return fail("没有文件名");
        images.put(name, r.file);
        return ok("msg", "上传成功", "imageName", name);
    }

    // ------------------------------------------------------------------ control surface (/stub/...)

    private Object control(String path, Wire.Req r) {
        if (path.equals("sms")) {
            for (int i = codes.size() - 1; i >= 0; i--) if (codes.get(i).user.equals(r.p("username"))) return ok("code", codes.get(i).code);
            return fail("没有发给该号码的验证码");
        }
        if (path.equals("tcp")) return ok("sessions", tcp.sessions(r.p("username")));
        if (path.equals("module")) return inHand == null ? fail("没有设备") : ok("mac", inHand.mac);
        if (path.equals("push/queue")) {
            String acc = r.p("account");
            if (blank(acc)) return fail("account required");
            List<Map<String, Object>> q = pushes.get(acc);
            if (q == null) pushes.put(acc, q = new ArrayList<Map<String, Object>>());
            q.add(m("title", str(r.p("title")), "content", str(r.p("content")), "customContent", str(r.p("customContent"))));
            return ok("queued", q.size());
        }
        if (path.equals("push/fetch")) {
            List<Map<String, Object>> q = pushes.remove(String.valueOf(r.p("account")));
            return ok("list", q == null ? new ArrayList<Object>() : q);
        }
        if (path.equals("config")) {
            String v;
            if ((v = r.p("adImage")) != null) { adImage = blank(v) ? null : v; adTime = System.currentTimeMillis(); }
            if ((v = r.p("adUrl")) != null) { adUrl = v; adTime = System.currentTimeMillis(); }
            if (!blank(v = r.p("adTime"))) adTime = num(v);
            if (!blank(v = r.p("versionCode"))) versionCode = (int) num(v);
            if (!blank(v = r.p("versionName"))) versionName = v;
            if ((v = r.p("hint")) != null) hint = v;
            if ((v = r.p("sharewords")) != null) sharewords = v;
            return ok("adImage", adImage, "adUrl", adUrl, "adTime", adTime, "versionCode", versionCode,
                    "versionName", versionName, "hint", hint, "sharewords", sharewords);
        }
        if (path.equals("order/advance")) {
            Order o = orders.get(String.valueOf(r.p("id")));
            if (o == null || o.gone != null) return fail("订单不存在");
            int state = (Integer) o.f.get("state");
            if (state > 2) return fail("订单状态为" + state + "，不能推进");
            long now = System.currentTimeMillis();
            o.f.put("state", state + 1);
            if (state == 1) o.f.put("acceptTime", now);
            else { o.f.put("handingTime", now); o.f.put("completeTime", now); }
            if (r.p("remark") != null) o.f.put("remark", r.p("remark"));
            return ok("order", o.f);
        }
        if (path.equals("device")) {
            Unit u = units.get(String.valueOf(r.p("sncode")).trim().toUpperCase());
            if (u == null) return fail("SN无效");
            Boolean online = null;
            List<Map<String, Object>> dps = new ArrayList<Map<String, Object>>();
            String v;
            if ((v = r.p("online")) != null) online = u.online = "1".equals(v) || "true".equalsIgnoreCase(v);
            if ((v = r.p("faultCode")) != null) dps.add(m("ALARM", u.fault = (int) num(v)));
            if (r.p("waterTDS") != null || r.p("drinkwaterTDS") != null) {
                if ((v = r.p("waterTDS")) != null) u.waterTDS = (int) num(v);
                if ((v = r.p("drinkwaterTDS")) != null) u.drinkTDS = (int) num(v);
                u.record();
                dps.add(m("InTDS", u.waterTDS, "OutTDS", u.drinkTDS));
            }
            if (r.p("perDWValue") != null || r.p("allDWValue") != null) {
                if ((v = r.p("perDWValue")) != null) u.perDW = Double.parseDouble(v);
                if ((v = r.p("allDWValue")) != null) u.allDW = Double.parseDouble(v);
                // the two raw-water keys are a stand-in choice: 50% recovery, so twice the purified volume
                dps.add(m("OutTotalWaterFlow", u.allDW, "OutPerDayWaterFlow", u.perDW, "InTotalWaterFlow", u.allDW * 2, "InPerDayWaterFlow", u.perDW * 2));
            }
            boolean lives = false;
            for (Filter f : u.filters) {
                if ((v = r.p(f.f[0])) != null) { f.life = (int) Math.max(0, Math.min(100, num(v))); lives = true; }
            }
            if (lives) {
                Map<String, Object> dp = new LinkedHashMap<String, Object>();
                for (String k : LIFE_KEYS) dp.put(k, 0);
                for (Filter f : u.filters) dp.put(f.f[0], f.life);
                dps.add(dp);
            }
            tcp.push(u.sn, u.mac, online, dps);
            return ok("device", item(binding(null, u.sn), u, true));
        }
        return new Wire.Raw(404, "application/json; charset=UTF-8", Wire.write(fail("no such control: " + path)).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ TCP link state (called by TcpLink)

    synchronized boolean tcpLogin(String user, String pwd) {
        Account a = accounts.get(user);
        return a != null && a.pwd.equalsIgnoreCase(pwd);
    }

    synchronized String tcpStatus(String id) {
        for (Unit u : units.values()) if (sameId(id, u.sn) || sameId(id, u.mac)) return u.online ? "online" : "offline";
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private void goOnline(Unit u) {
        if (u.online) return;
        u.online = true;
        tcp.push(u.sn, u.mac, Boolean.TRUE, new ArrayList<Map<String, Object>>());
    }

    private Binding binding(String user, String sn) {
        for (Binding x : bindings) if (x.sn.equals(sn) && (user == null || x.user.equals(user))) return x;
        return null;
    }

    private Map<String, Object> item(Binding b, Unit u, boolean detail) {
        Map<String, Object> d = m("sncode", u.sn, "mac", u.mac, "devicename", b == null ? "" : b.name, "online", u.online,
                "faultCode", u.fault == 0 ? "" : (Object) u.fault, "wifiname", b == null ? "" : b.wifi, "devicePic", u.devicePic);
        if (detail) d.putAll(m("waterTDS", u.waterTDS, "drinkwaterTDS", u.drinkTDS, "average", average(b == null ? 0 : area(accounts.get(b.user)), u),
                "perDWValue", u.perDW, "allDWValue", u.allDW, "show", u.show, "filterlist", filters(u)));
        return d;
    }

    private List<Object> filters(Unit u) {
        List<Object> l = new ArrayList<Object>();
        for (Filter f : u.filters) l.add(f.json());
        return l;
    }

    /** Mean raw-water TDS of the units bound by users of that area; the unit's own when there are none. */
    private double average(long area, Unit own) {
        int n = 0, sum = 0;
        for (Binding x : bindings) {
            if (area(accounts.get(x.user)) == area) { n++; sum += units.get(x.sn).waterTDS; }
        }
        return n == 0 ? own.waterTDS : Math.round(sum * 10.0 / n) / 10.0;
    }

    private static long area(Account a) {
        return ((Number) a.p.get("area")).longValue();
    }

    private Object sms(String user, String purpose) {
        for (Sms c : codes) if (c.user.equals(user) && c.purpose.equals(purpose)) c.used = true;
        Sms c = new Sms();
        c.user = user;
        c.purpose = purpose;
        codes.add(c);
        c.code = String.format("%06d", random.nextInt(1000000));
        System.out.println("stand-in SMS to " + user + " (" + purpose + "): " + c.code);
        return ok("msg", "验证码已发送");
    }

    private Sms code(String user, String code, String purpose) {
        for (Sms c : codes) {
            if (!c.used && c.user.equals(user) && c.code.equals(code) && (purpose == null || purpose.equals(c.purpose))) return c;
        }
        return null;
    }

    static int health(int water, int drink) {
        return water <= 0 ? 0 : Math.max(0, Math.min(100, (int) Math.round(100.0 * (water - drink) / water)));
    }

    static boolean sameId(String a, String b) {
        if (a == null || b == null) return false;
        String x = a.replaceAll("[:\\-\\s]", ""), y = b.replaceAll("[:\\-\\s]", "");
        return !x.isEmpty() && x.equalsIgnoreCase(y);
    }

    static Map<String, Object> m(Object... kv) { return TcpLink.map(kv); }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> r = m("success", true, "msg", "");
        r.putAll(m(kv));
        return r;
    }

    private static Map<String, Object> fail(String msg) { return m("success", false, "msg", msg); }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static String str(String s) { return s == null ? "" : s; }

    private static long num(String s) {
        try {
            return blank(s) ? 0 : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static String imageType(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : n.endsWith(".webp") ? "image/webp"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }
}
