/*
 * Stands in for the cloud account, version, firmware and SMS-verify servers the app talks to.
 * One JDK HttpServer on 127.0.0.1 answers, computed from each request and the state kept here
 * (accounts, their devices, favourites and push settings; the public camera list, the app builds
 * and the firmware releases come from data.json beside this file):
 *   POST /user/<name>.php         the 19 account calls of ProtocolInteractive (ProtocolUtil codec)
 *   POST /version/get_version.php ProtocolInteractive.checkVersion (codec with EncryptUtils.RC4_KEY)
 *   POST /firmware/get_version.php APIInteractive.getFirmwareVersion (JSON, fields encoded)
 *   POST /sms/verify              the GetPwd screens' code check, against the cn.smssdk stand-in
 *   GET  /img/<name>.png          a generated picture for the public camera list
 *
 * Pointing the app at it: the addresses are settings (values/settings.xml, read by
 * com.jaldezo.monitor.AppConfigure); setting_server is http://127.0.0.1:18080, and the system
 * property "monitor.server" overrides it. Tests and the start command do
 *     StubServer server = StubServer.start(0);   // 0: a free port
 *     System.setProperty(AppConfigure.SERVER_PROPERTY, server.url());
 * before the app starts (MonitorApp.onCreate runs ProtocolInteractive.init, which keeps the account
 * addresses; the firmware address is read at every call).
 * By itself:  mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
 *             java -cp target/classes:$(cat target/cp.txt) server.StubServer 18080
 *
 * Result codes (re):
 *   reg 1 ok, 2 account exists, 3 account or password empty
 *   sign 1 ok, 2 no such account, 3 wrong password, 4 already logged in (until quit)
 *   devadd 1 ok, 3 not logged in, 6 device id already added, 8 device name already used
 *   devedit 1 ok, 3 not logged in or no such device, 6 id used by another device, 7 name used
 *   devdel 1 ok, 3 not logged in or no such device
 *   vlist 1 ok, 2 list empty
 *   uinfoedit 1 ok, 2 wrong old password, 3 no such account
 *   getpwd_e, getpwd_m 1 ok (getpwd_e mails the password, getpwd_m gives up), 2 no such account
 *   getSecurityQu 1 ok (info.securityQu), 2 no such account, 3 no question set
 *   getpwd_security 1 ok (up), 2 no such account, 3 wrong answer
 *   editSecurity 1 ok, 2 no such account or wrong password
 *   collection 1 ok, 2 already a favourite, 3 not logged in; colldel 1 ok, 2 not a favourite, 3 not logged in
 *   quit 1 ok, 2 no such account; cancel 1 (token forgotten)
 *   useronline 1 online with this stoken, 2 online elsewhere, 3 offline
 *   getcode 1 ok (code, also mailed; mail(to) reads the last mail), 2 account exists
 *   setpush 1 ok, 3 not logged in
 *   version: 1 newer build (version, buildtime, downurl), 2 up to date, 3 unknown app
 *   firmware: 1 newer firmware (version, downurl, md5), 2 up to date, 3 unknown model, -1 bad request
 *   sms verify: {"isQuery":200} code right, {"isQuery":468} wrong
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitor.interactive.ProtocolUtil;
import com.jaldezo.monitorpresenter.network.utils.EncryptUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import cn.smssdk.SMSSDK;

public class StubServer {
    private static class Account {
        String ua, up, token, stoken, securityQu = "", securityAn = "", pem = "1";
        boolean online;
        final JsonArray devices = new JsonArray(), favorites = new JsonArray();
    }

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Random random = new Random();
    private final Map<String, String> mailbox = new HashMap<>();
    private int nextId = 1000;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String text = new String(Files.readAllBytes(new File(System.getProperty("stub.server.data",
                "stubs/server/data.json")).toPath()), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{server}", "http://127.0.0.1:" + http.getAddress().getPort()))
                .getAsJsonObject();
        http.createContext("/user/", handler(new Answer() {
            public String answer(String path, String body) {
                String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
                JsonObject reply = account(name, JsonParser.parseString(ProtocolUtil.decoderJson(body)).getAsJsonObject());
                return reply == null ? null : ProtocolUtil.encoderJson(reply.toString());
            }
        }));
        http.createContext("/version/", handler(new Answer() {
            public String answer(String path, String body) {
                return ProtocolUtil.encoderJson(version(JsonParser.parseString(
                        ProtocolUtil.decoderJson(body, EncryptUtils.RC4_KEY)).getAsJsonObject()).toString(), EncryptUtils.RC4_KEY);
            }
        }));
        http.createContext("/firmware/", handler(new Answer() {
            public String answer(String path, String body) {
                return firmware(JsonParser.parseString(body).getAsJsonObject()).toString();
            }
        }));
        http.createContext("/sms/verify", handler(new Answer() {
            public String answer(String path, String body) {
                Map<String, String> form = new HashMap<>();
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
                boolean ok = SMSSDK.verify(form.get("zone"), form.get("phone"), form.get("code"));
                return "{\"isQuery\":" + (ok ? 200 : 468) + "}";
            }
        }));
        http.createContext("/img/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                send(ex, 200, picture(ex.getRequestURI().getPath().substring(5).replace(".png", "")), "image/png");
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for AppConfigure.SERVER_PROPERTY. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The last mail sent to this address (what its owner reads), or null. */
    public synchronized String mail(String to) {
        return mailbox.get(to);
    }

    private void mail(String to, String text) {
        mailbox.put(to, text);
        System.out.println("stub server: mail to " + to + ": " + text);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stub server on " + server.url());
    }

    private interface Answer {
        /** The reply body, or null for 404. */
        String answer(String path, String body);
    }

    private HttpHandler handler(final Answer answer) {
        return new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String body;
                try (InputStream in = ex.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                String reply;
                try {
                    synchronized (StubServer.this) {
                        reply = answer.answer(ex.getRequestURI().getPath(), body);
                    }
                } catch (RuntimeException e) {
                    send(ex, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
                    return;
                }
                if (reply == null) {
                    send(ex, 404, new byte[0], "text/plain");
                } else {
                    send(ex, 200, reply.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
                }
            }
        };
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject re(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("re", code);
        return o;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject account(String name, JsonObject q) {
        Account a = accounts.get(str(q, "ua"));
        Account in = a != null && a.online ? a : null;
        switch (name) {
            case "reg": {
                if (str(q, "ua").isEmpty() || str(q, "up").isEmpty()) return re(3);
                if (a != null) return re(2);
                a = new Account();
                a.ua = str(q, "ua");
                a.up = str(q, "up");
                a.token = str(q, "token");
                a.securityQu = str(q, "securityQu");
                a.securityAn = str(q, "securityAn");
                accounts.put(a.ua, a);
                return re(1);
            }
            case "sign": {
                int code = a == null ? 2 : !a.up.equals(str(q, "up")) ? 3 : a.online ? 4 : 1;
                JsonObject r = re(code);
                r.add("dlist", code == 1 ? a.devices.deepCopy() : new JsonArray());
                r.add("clist", code == 1 ? a.favorites.deepCopy() : new JsonArray());
                if (code == 1) {
                    a.online = true;
                    a.stoken = str(q, "stoken");
                    a.token = str(q, "token");
                }
                return r;
            }
            case "devadd": {
                if (in == null) return re(3);
                if (find(in.devices, "devno", str(q, "dev")) != null) return re(6);
                if (find(in.devices, "devname", str(q, "dname")) != null) return re(8);
                JsonObject d = new JsonObject();
                String id = String.valueOf(nextId++);
                d.addProperty("did", id);
                d.addProperty("comid", "C" + id);
                d.addProperty("status", 0);
                copyDevice(q, d);
                in.devices.add(d);
                JsonObject r = re(1);
                r.addProperty("devid", id);
                r.addProperty("comid", "C" + id);
                return r;
            }
            case "devedit": {
                JsonObject d = in == null ? null : find(in.devices, "did", str(q, "did"));
                if (d == null) return re(3);
                JsonObject byNo = find(in.devices, "devno", str(q, "dev"));
                JsonObject byName = find(in.devices, "devname", str(q, "dname"));
                if (byNo != null && byNo != d) return re(6);
                if (byName != null && byName != d) return re(7);
                copyDevice(q, d);
                return re(1);
            }
            case "devdel": {
                JsonObject d = in == null ? null : find(in.devices, "devno", str(q, "devno"));
                if (d == null) return re(3);
                in.devices.remove(d);
                return re(1);
            }
            case "vlist": {
                JsonArray list = data.getAsJsonArray("vlist");
                JsonObject r = re(list.size() > 0 ? 1 : 2);
                r.add("vlist", list.deepCopy());
                return r;
            }
            case "uinfoedit":
                if (a == null) return re(3);
                if (!a.up.equals(str(q, "userpwd0"))) return re(2);
                a.up = str(q, "userpwd");
                return re(1);
            case "getpwd_e":
                if (a == null) return re(2);
                mail(a.ua, "your password is " + a.up);
                return re(1);
            case "getpwd_m": {
                JsonObject r = re(a == null ? 2 : 1);
                r.addProperty("up", a == null ? "" : a.up);
                return r;
            }
            case "getSecurityQu": {
                JsonObject r = re(a == null ? 2 : a.securityQu.isEmpty() ? 3 : 1);
                JsonObject info = new JsonObject();
                info.addProperty("securityQu", a == null ? "" : a.securityQu);
                r.add("info", info);
                return r;
            }
            case "getpwd_security": {
                int code = a == null ? 2 : a.securityAn.isEmpty() || !a.securityAn.equals(str(q, "securityAn")) ? 3 : 1;
                JsonObject r = re(code);
                r.addProperty("up", code == 1 ? a.up : "");
                return r;
            }
            case "editSecurity":
                if (a == null || !a.up.equals(str(q, "up"))) return re(2);
                a.securityQu = str(q, "securityQu");
                a.securityAn = str(q, "securityAn");
                return re(1);
            case "collection": {
                if (in == null) return re(3);
                int code = 1;
                for (JsonElement e : JsonParser.parseString(str(q, "clist")).getAsJsonArray()) {
                    JsonObject c = e.getAsJsonObject();
                    if (find(in.favorites, "rid", str(c, "devid")) != null) {
                        code = 2;
                        continue;
                    }
                    JsonObject shown = find(data.getAsJsonArray("vlist"), "rid", str(c, "devid"));
                    JsonObject f = shown == null ? new JsonObject() : shown.deepCopy();
                    f.addProperty("rid", str(c, "devid"));
                    f.addProperty("devno", str(c, "dev"));
                    f.addProperty("dtype", str(c, "dtype"));
                    f.addProperty("cname", str(c, "cname"));
                    f.addProperty("chaname", str(c, "chaname"));
                    in.favorites.add(f);
                }
                return re(code);
            }
            case "colldel": {
                if (in == null) return re(3);
                JsonObject f = find(in.favorites, "rid", str(q, "devid"));
                if (f == null) return re(2);
                in.favorites.remove(f);
                return re(1);
            }
            case "quit":
                if (a == null) return re(2);
                a.online = false;
                a.stoken = null;
                return re(1);
            case "cancel":
                for (Account each : accounts.values()) {
                    if (str(q, "token").equals(each.token)) each.token = null;
                }
                return re(1);
            case "useronline":
                return re(in == null ? 3 : str(q, "stoken").equals(in.stoken) ? 1 : 2);
            case "getcode": {
                JsonObject r = re(a == null ? 1 : 2);
                String code = a == null ? String.format("%04d", random.nextInt(10000)) : "";
                if (a == null) mail(str(q, "ua"), "verification code " + code);
                r.addProperty("code", code);
                return r;
            }
            case "setpush":
                if (in == null) return re(3);
                in.pem = str(q, "pem");
                for (JsonElement e : q.getAsJsonArray("dlist")) {
                    JsonObject d = find(in.devices, "devno", str(e.getAsJsonObject(), "devno"));
                    if (d != null) d.addProperty("pushflag", str(e.getAsJsonObject(), "flag"));
                }
                return re(1);
            default:
                return null;
        }
    }

    /** Request fields (AddDeviceBean / EditDeviceBean) to the stored device (DeviceBean). */
    private static void copyDevice(JsonObject q, JsonObject d) {
        String[][] names = {{"dev", "devno"}, {"dname", "devname"}, {"duser", "devuser"}, {"dpwd", "devpwd"},
                {"dchanums", "chanums"}, {"chaname", "chaname"}, {"gidtype", "gidtype"}, {"pushflag", "pushflag"}};
        for (String[] n : names) {
            if (q.has(n[0])) d.addProperty(n[1], str(q, n[0]));
        }
    }

    private JsonObject version(JsonObject q) {
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (str(app, "appname").equals(str(q, "appname")) && str(app, "appos").equals(str(q, "appos"))) {
                boolean newer = str(app, "buildtime").compareTo(str(q, "buildtime")) > 0;
                JsonObject r = re(newer ? 1 : 2);
                for (String key : new String[]{"version", "buildtime", "downurl"}) r.addProperty(key, str(app, key));
                return r;
            }
        }
        return re(3);
    }

    private JsonObject firmware(JsonObject q) {
        String[] parts = new String[4];
        String[] keys = {"AppCom", "SolCom", "ReleaseTime", "HDVersion"};
        String code = "-1", version = "", downurl = "", md5 = "";
        try {
            for (int i = 0; i < 4; i++) parts[i] = EncryptUtils.decoderJson(str(q, keys[i])).trim();
            JsonObject release = find(data.getAsJsonArray("firmware"), "AppCom", parts[0]);
            code = "3";
            if (release != null) {
                String[] latest = str(release, "version").split("\\.");
                int cmp = 0;
                for (int i = 0; i < 4 && cmp == 0; i++) cmp = Long.compare(Long.parseLong(latest[i]), Long.parseLong(parts[i]));
                code = cmp > 0 ? "1" : "2";
                version = str(release, "version");
                downurl = cmp > 0 ? str(release, "downurl") : "";
                md5 = cmp > 0 ? str(release, "md5") : "";
            }
        } catch (RuntimeException e) {
            code = "-1";
        }
        JsonObject r = new JsonObject();
        r.addProperty("re", EncryptUtils.encoderJson(code, EncryptUtils.RC4_KEY));
        r.addProperty("downurl", EncryptUtils.encoderJson(downurl, EncryptUtils.RC4_KEY));
        r.addProperty("version", EncryptUtils.encoderJson(version, EncryptUtils.RC4_KEY));
        r.addProperty("md5", EncryptUtils.encoderJson(md5, EncryptUtils.RC4_KEY));
        return r;
    }

    /** A plain picture naming the camera, for the public list's images. */
    private static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x30, 0x60 + (name.hashCode() & 0x7f), 0x90));
        g.fillRect(0, 0, 320, 180);
        g.setColor(Color.WHITE);
        g.drawString(name, 20, 95);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
