// Stand-in for the app's backend (http://<OKhttpHelper.IP>/qinmi/<name>): the real server can't be had,
// so this small in-memory server answers the app's calls from what earlier calls stored.
// Validation codes go out by "SMS": printed on the console and kept for smsCode(phone), never in an answer.
package com.lanbelix.qinmi.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An answer other than 200 (a refusal, or liveEnter's code): {"code":code,"msg":msg}. */
    private static final class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refuse(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class User {
        String phone, username, headimagepath = "", grade = "1", realName = "", idCard = "";
        String address = "", shopUrl = "", registerRationId = "", userSign = "";
        int sex, qinmiId, avRoomId;
    }

    private static final class Live {
        int lid, avRoomId, lock, watchCount, admireCount, timeSpan;
        String hostUid, title, cover, address, startTime;
        double fee;
        final Set<String> invite = new HashSet<>();
        boolean ended;
    }

    /** A stored row of a list (replay or board message) that belongs to one user. */
    private static final class Item {
        final int id;
        final String owner;
        final JsonObject row;

        Item(int id, String owner, JsonObject row) {
            this.id = id;
            this.owner = owner;
            this.row = row;
        }
    }

    // ---- state, guarded by this
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();            // phone -> code texted, until a login uses it
    private final Map<String, Set<String>> following = new HashMap<>();   // fans -> anchors, in follow order
    private final Map<String, Set<String>> fans = new HashMap<>();        // anchor -> fans, in follow order
    private final Map<Integer, Live> lives = new LinkedHashMap<>();       // lid -> live (ended kept)
    private final Map<String, Integer> lastLive = new HashMap<>();        // host -> latest lid
    private final Set<String> paid = new HashSet<>();                     // "uid|lid"
    private final List<Item> playBacks = new ArrayList<>();
    private final List<Item> messages = new ArrayList<>();
    private final List<JsonObject> complaints = new ArrayList<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private int nextQinmiId = 100001, nextRoomId = 1001, nextLid = 1, nextPid = 1, nextMid = 1;
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend cannot listen on port " + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("QinMi backend stand-in on 127.0.0.1:" + s.getPort());
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        JsonObject answer;
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/qinmi/")) {
                throw new Refuse(404, "接口不存在");
            }
            JsonObject req = readRequest(ex);
            JsonElement result;
            synchronized (this) {
                result = dispatch(path.substring("/qinmi/".length()), req);
            }
            answer = obj("code", 200, "result", result);
        } catch (Refuse r) {
            answer = obj("code", r.code, "msg", r.getMessage());
        } catch (RuntimeException e) {
            answer = obj("code", 500, "msg", "服务器错误: " + e);
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** GET ?data=<json object>, or a POST whose body is the JSON object. */
    private static JsonObject readRequest(HttpExchange ex) throws IOException {
        String text = null;
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        }
        if (text == null || text.isEmpty()) {
            text = queryParam(ex.getRequestURI().getRawQuery(), "data");
        }
        if (text == null || text.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) {
                throw new Refuse(400, "data不是JSON对象");
            }
            return e.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new Refuse(400, "data不是合法JSON");
        }
    }

    private static String queryParam(String rawQuery, String key) throws UnsupportedEncodingException {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8").equals(key)) {
                    return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ endpoints

    private JsonElement dispatch(String name, JsonObject q) {
        switch (name) {
            case "getValidateCode": return getValidateCode(q);
            case "login": return login(q);
            case "login3rd": return login3rd(q);
            case "queryUser": return userBean(user(str(q, "userphone")));
            case "saveUser": return saveUser(q);
            case "approveUser": return approveUser(q);
            case "userAvRoomId": return obj("avRoomId", user(str(q, "uid")).avRoomId);
            case "payAttention": return attention(q, true);
            case "cancelAttention": return attention(q, false);
            case "userList": return userList(q);
            case "search": return search(q);
            case "liveStart": return liveStart(q);
            case "liveHostHeartBeat": return heartBeat(q);
            case "liveEnd": return liveEnd(q);
            case "liveList": return liveList(q);
            case "liveEnter": return liveEnter(q);
            case "pay": return pay(q);
            case "savePlayBack": return savePlayBack(q);
            case "queryPlayBack": return itemPage(playBacks, q);
            case "delPlayBack": return delete(playBacks, num(q, "pid", -1), "pid", "回放不存在");
            case "saveMessageBoard": return saveMessageBoard(q);
            case "queryMessageBoard": return itemPage(messages, q);
            case "delMessageBoard": return delete(messages, num(q, "mid", -1), "mid", "留言不存在");
            case "complainUser": return complainUser(q);
            case "feedback": return feedback(q);
            default: throw new Refuse(404, "接口不存在: " + name);
        }
    }

    // ---- users

    private JsonElement getValidateCode(JsonObject q) {
        String phone = required(q, "userphone", "手机号不能为空");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("短信 " + phone + ": 验证码 " + code);
        return new JsonObject();
    }

    /** The SMS stand-in: the last code texted to phone (not in the app's answer), or null. */
    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    private JsonElement login(JsonObject q) {
        String phone = required(q, "userphone", "手机号不能为空");
        String code = str(q, "validateCode");
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            throw new Refuse(401, "验证码错误");
        }
        codes.remove(phone);
        User u = users.containsKey(phone) ? users.get(phone) : createUser(phone, phone);
        u.registerRationId = str(q, "registerRationId");
        return loginAnswer(u);
    }

    private JsonElement login3rd(JsonObject q) {
        String phone = required(q, "userphone", "用户标识不能为空");
        String username = str(q, "username");
        User u = users.get(phone);
        if (u == null) {
            u = createUser(phone, username.isEmpty() ? phone : username);
        } else if (!username.isEmpty()) {
            u.username = username;
        }
        u.sex = num(q, "sex", u.sex);
        if (q.has("headimagepath")) {
            u.headimagepath = str(q, "headimagepath");
        }
        u.registerRationId = str(q, "registerRationId");
        return loginAnswer(u);
    }

    private User createUser(String phone, String username) {
        User u = new User();
        u.phone = phone;
        u.username = username;
        u.qinmiId = nextQinmiId++;
        u.avRoomId = nextRoomId++;
        users.put(phone, u);
        return u;
    }

    /** result {userinfo, userSign}; a fresh signature for each login. */
    private JsonElement loginAnswer(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sig = new StringBuilder("sig-");
        for (byte x : b) {
            sig.append(String.format(Locale.ROOT, "%02x", x));
        }
        u.userSign = sig.toString();
        return obj("userinfo", obj("userphone", u.phone, "realName", u.realName, "username", u.username,
                "idCard", u.idCard, "headimagepath", u.headimagepath), "userSign", u.userSign);
    }

    private JsonElement saveUser(JsonObject q) {
        User u = user(str(q, "userphone"));
        if (!str(q, "username").isEmpty()) {
            u.username = str(q, "username");
        }
        u.sex = num(q, "sex", u.sex);
        if (q.has("shopUrl")) {
            u.shopUrl = str(q, "shopUrl");
        }
        return userBean(u);
    }

    private JsonElement approveUser(JsonObject q) {
        User u = user(str(q, "userphone"));
        String idCard = required(q, "idCard", "身份证号不能为空");
        String realName = required(q, "realName", "真实姓名不能为空");
        u.idCard = idCard;
        u.realName = realName;
        return obj("realName", u.realName, "idCard", u.idCard);
    }

    /** fans starts (follow) or stops following anchor. */
    private JsonElement attention(JsonObject q, boolean follow) {
        User anchor = user(str(q, "anchor"));
        User fan = user(str(q, "fans"));
        if (anchor == fan) {
            throw new Refuse(400, "不能关注自己");
        }
        if (follow) {
            following.computeIfAbsent(fan.phone, k -> new LinkedHashSet<>()).add(anchor.phone);
            fans.computeIfAbsent(anchor.phone, k -> new LinkedHashSet<>()).add(fan.phone);
        } else if (follows(fan.phone, anchor.phone)) {
            following.get(fan.phone).remove(anchor.phone);
            fans.get(anchor.phone).remove(fan.phone);
        }
        return obj("payattentions", followed(fan.phone).size());
    }

    private List<String> followed(String fan) {
        Set<String> set = following.get(fan);
        return set == null ? new ArrayList<String>() : new ArrayList<>(set);
    }

    private List<String> fansOf(String anchor) {
        Set<String> set = fans.get(anchor);
        return set == null ? new ArrayList<String>() : new ArrayList<>(set);
    }

    private boolean follows(String fan, String anchor) {
        Set<String> set = following.get(fan);
        return set != null && set.contains(anchor);
    }

    /** isTest 1: who follows userphone; 0: whom userphone follows. */
    private JsonElement userList(JsonObject q) {
        User me = user(str(q, "userphone"));
        int isTest = num(q, "isTest", 0);
        if (isTest != 0 && isTest != 1) {
            throw new Refuse(400, "isTest只能是0或1");
        }
        JsonArray rows = new JsonArray();
        for (String p : page(isTest == 1 ? fansOf(me.phone) : followed(me.phone), q)) {
            rows.add(fenSiRow(users.get(p), me.phone));
        }
        return obj("userList", rows);
    }

    private JsonElement search(JsonObject q) {
        String text = str(q, "username").trim().toLowerCase(Locale.ROOT);
        String me = str(q, "userphone");
        JsonArray rows = new JsonArray();
        for (User u : users.values()) {
            if (!text.isEmpty() && !u.phone.equals(me) && u.username.toLowerCase(Locale.ROOT).contains(text)) {
                rows.add(fenSiRow(u, me));
            }
        }
        return obj("userList", rows);
    }

    private JsonObject fenSiRow(User u, String viewer) {
        return obj("userphone", u.phone, "username", u.username, "headimagepath", u.headimagepath,
                "sex", u.sex, "grade", u.grade, "qinmiId", u.qinmiId,
                "flag", follows(viewer, u.phone) ? "1" : "0");
    }

    private JsonObject userBean(User u) {
        return obj("userphone", u.phone, "username", u.username, "headimagepath", u.headimagepath,
                "sex", u.sex, "grade", u.grade, "qinmiId", u.qinmiId,
                "payattentions", followed(u.phone).size(), "getattentions", fansOf(u.phone).size(),
                "address", u.address, "shopUrl", u.shopUrl);
    }

    // ---- lives

    private Live currentLive(String uid) {
        Integer lid = lastLive.get(uid);
        Live l = lid == null ? null : lives.get(lid);
        return l == null || l.ended ? null : l;
    }

    private JsonElement liveStart(JsonObject q) {
        User host = user(str(q, "uid"));
        Live old = currentLive(host.phone);
        if (old != null) {
            old.ended = true;
        }
        Live l = new Live();
        l.lid = nextLid++;
        l.avRoomId = host.avRoomId;
        l.hostUid = host.phone;
        l.title = str(q, "title");
        l.cover = str(q, "cover");
        l.fee = dbl(q, "fee");
        l.lock = num(q, "lock", 0);
        l.address = str(q, "address");
        l.startTime = now();
        for (String p : str(q, "invite").split(",")) {
            if (!p.trim().isEmpty()) {
                l.invite.add(p.trim());
            }
        }
        lives.put(l.lid, l);
        lastLive.put(host.phone, l.lid);
        if (!l.address.isEmpty()) {
            host.address = l.address;
        }
        return obj("lid", l.lid, "avRoomId", l.avRoomId);
    }

    private Live runningLive(JsonObject q) {
        Live l = currentLive(str(q, "uid"));
        if (l == null) {
            throw new Refuse(404, "该用户没有正在进行的直播");
        }
        return l;
    }

    private JsonElement heartBeat(JsonObject q) {
        Live l = runningLive(q);
        l.watchCount = num(q, "watchCount", l.watchCount);
        l.admireCount = num(q, "admireCount", l.admireCount);
        l.timeSpan = num(q, "timeSpan", l.timeSpan);
        return obj("lid", l.lid);
    }

    private JsonElement liveEnd(JsonObject q) {
        Live l = runningLive(q);
        l.ended = true;
        return obj("lid", l.lid);
    }

    /** type 0: most watched first; 1: newest first; 2: lives of hosts uid follows, newest first. */
    private JsonElement liveList(JsonObject q) {
        String type = str(q, "type");
        String uid = str(q, "uid");
        Comparator<Live> newest = (a, b) -> b.lid - a.lid;
        Comparator<Live> order;
        if ("0".equals(type)) {
            order = (a, b) -> a.watchCount != b.watchCount ? b.watchCount - a.watchCount : b.lid - a.lid;
        } else if ("1".equals(type) || "2".equals(type)) {
            order = newest;
        } else {
            throw new Refuse(400, "未知的列表类型: " + type);
        }
        List<Live> list = new ArrayList<>();
        for (Live l : lives.values()) {
            if (!l.ended && (!"2".equals(type) || follows(uid, l.hostUid))) {
                list.add(l);
            }
        }
        list.sort(order);
        List<Live> rows = page(list, q);
        if (rows.isEmpty() && num(q, "pageIndex", 0) == 0) {
            throw new Refuse(404, "暂无直播");   // the lists show their empty view on code != 200
        }
        JsonArray arr = new JsonArray();
        for (Live l : rows) {
            User h = users.get(l.hostUid);
            arr.add(obj("lid", l.lid, "avRoomId", l.avRoomId, "title", l.title, "cover", l.cover,
                    "fee", l.fee, "lock", l.lock, "watchCount", l.watchCount, "admireCount", l.admireCount,
                    "host", obj("uid", h.phone, "username", h.username, "avatar", h.headimagepath),
                    "lbs", obj("address", l.address)));
        }
        return obj("recordList", arr);
    }

    /** Answers only a code, per the tables of FragmentLiveList_1/2/3. */
    private JsonElement liveEnter(JsonObject q) {
        User anchor = user(str(q, "anchor"));
        User fan = user(str(q, "fans"));
        Live l = lives.get(num(q, "lid", -1));
        if (l == null || l.ended || !l.hostUid.equals(anchor.phone)) {
            throw new Refuse(404, "直播不存在或已结束");
        }
        boolean follow = follows(fan.phone, anchor.phone);
        String lockType = str(q, "lockType");
        int code;
        if (num(q, "lock", 0) == 1) {
            code = 200;
        } else if ("1".equals(lockType)) {          // paid room
            if (paid.contains(fan.phone + "|" + l.lid)) {
                code = follow ? 700 : 600;
            } else {
                code = follow ? 300 : 500;
            }
        } else if ("2".equals(lockType)) {          // invited only
            code = !l.invite.contains(fan.phone) ? 200 : follow ? 100 : 400;
        } else if ("0".equals(lockType)) {
            code = follow ? 100 : 400;
        } else {
            throw new Refuse(400, "未知的收费类型: " + lockType);
        }
        if (code != 200) {
            throw new Refuse(code, follow ? "已关注" : "未关注");   // not a refusal: the code is the answer
        }
        return obj("viewStatus", follow);
    }

    private JsonElement pay(JsonObject q) {
        User u = user(str(q, "uid"));
        Live l = lives.get(num(q, "lid", -1));
        if (l == null) {
            throw new Refuse(404, "直播不存在");
        }
        paid.add(u.phone + "|" + l.lid);
        return obj("lid", l.lid, "dealmoney", dbl(q, "dealmoney"));
    }

    // ---- replays, message boards, complaints, feedback

    /** A replay of uid's latest live, with that live's title and cover. */
    private JsonElement savePlayBack(JsonObject q) {
        User u = user(str(q, "uid"));
        String fileId = required(q, "fileId", "fileId不能为空");
        Integer lid = lastLive.get(u.phone);
        if (lid == null) {
            throw new Refuse(404, "该用户没有直播");
        }
        Live l = lives.get(lid);
        String url;
        try {
            url = "http://vod.example/qinmi/" + URLEncoder.encode(fileId, "UTF-8").replace("+", "%20") + ".mp4";
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        int pid = nextPid++;
        playBacks.add(new Item(pid, u.phone,
                obj("pid", pid, "title", l.title, "time", now(), "cover", l.cover, "url", url)));
        return obj("pid", pid);
    }

    private JsonElement saveMessageBoard(JsonObject q) {
        User owner = user(str(q, "uid"));
        String content = required(q, "content", "留言内容不能为空");
        int mid = nextMid++;
        messages.add(new Item(mid, owner.phone, obj("mid", mid, "username", str(q, "username"),
                "content", content, "time", now(), "headimagepath", str(q, "headimagepath"))));
        return obj("mid", mid);
    }

    /** One page of uid's items, newest first, in result.recordList. */
    private JsonElement itemPage(List<Item> items, JsonObject q) {
        String uid = str(q, "uid");
        List<JsonObject> mine = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).owner.equals(uid)) {
                mine.add(items.get(i).row);
            }
        }
        JsonArray arr = new JsonArray();
        for (JsonObject row : page(mine, q)) {
            arr.add(row);
        }
        return obj("recordList", arr);
    }

    private JsonElement delete(List<Item> items, int id, String key, String missing) {
        for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
            if (it.next().id == id) {
                it.remove();
                return obj(key, id);
            }
        }
        throw new Refuse(404, missing);
    }

    private JsonElement complainUser(JsonObject q) {
        User plaintiff = user(str(q, "plaintiff"));
        User defendant = user(str(q, "defendant"));
        complaints.add(obj("plaintiff", plaintiff.phone, "defendant", defendant.phone,
                "remark", str(q, "remark"), "time", now()));
        return obj("count", complaints.size());
    }

    private JsonElement feedback(JsonObject q) {
        String content = required(q, "content", "反馈内容不能为空");
        feedbacks.add(obj("userphone", str(q, "userphone"), "content", content, "time", now()));
        return obj("count", feedbacks.size());
    }

    // ------------------------------------------------------------------ helpers

    private User user(String phone) {
        User u = users.get(phone);
        if (u == null) {
            throw new Refuse(404, "用户不存在");
        }
        return u;
    }

    private String now() {
        return timeFormat.format(new Date());
    }

    /** One page by pageIndex (0-based) and pageSize (default 10). */
    private static <T> List<T> page(List<T> all, JsonObject q) {
        int size = num(q, "pageSize", 10);
        size = size > 0 ? size : 10;
        long from = (long) Math.max(0, num(q, "pageIndex", 0)) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    /** The field as a string, whether sent as string or number; "" when absent or null. */
    private static String str(JsonObject q, String key) {
        JsonElement e = q.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static String required(JsonObject q, String key, String msg) {
        String s = str(q, key).trim();
        if (s.isEmpty()) {
            throw new Refuse(400, msg);
        }
        return s;
    }

    private static int num(JsonObject q, String key, int def) {
        String s = str(q, key).trim();
        try {
            return s.isEmpty() ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return (int) dbl(q, key);
        }
    }

    private static double dbl(JsonObject q, String key) {
        String s = str(q, key).trim();
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Refuse(400, key + "不是数字: " + s);
        }
    }

    /** A JSON object from key, value, key, value, ... (null becomes ""). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String key = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add(key, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(key, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(key, (Boolean) v);
            } else {
                o.addProperty(key, v == null ? "" : v.toString());
            }
        }
        return o;
    }
}
