package com.quamevex.zhadui.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's backend (every ApiService call the app makes): works in memory on
 * 127.0.0.1:18080 from the seed file /seed.json and answers {"code","message","data"} in the shapes
 * of data/bean; a broken rule answers code 1 with the message the app shows.
 */
public class BackendServer {
    private static final String[] USER = {"user_id", "nickname", "avatar", "sex", "age", "province", "city",
            "signature", "career", "constellation", "image_info", "auth", "im_user_sign", "rule_type"};
    private static final String[] ACT = {"activity_id", "user_id", "content", "audio", "audio_second", "tag",
            "location", "validity_period", "latitude", "longitude", "city", "create_time"};
    private static final String[] EDITABLE = {"nickname", "avatar", "sex", "age", "province", "city", "signature",
            "career", "constellation", "image_info"};
    private static final Gson GSON = new Gson();
    private static JsonObject state;
    /** Test hook: backend paths (e.g. "app/home/info") and storage key prefixes whose requests are cut off, as by a network fault. */
    public static final Set<String> FAILING = Collections.synchronizedSet(new HashSet<>());

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Starts the backend and the storage stand-in; idempotent (the first start loads the seed). */
    public static synchronized void start() {
        StorageServer.start();
        if (serve(18080, BackendServer::handle, BackendServer.class)) {
            reset();
        }
    }

    /** Reloads the state of both servers from the seed. */
    public static synchronized void reset() {
        state = new JsonParser().parse(new InputStreamReader(BackendServer.class.getResourceAsStream("/seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        StorageServer.load(state.remove("objects").getAsJsonObject());
        FAILING.clear();
    }

    /** The live state: users, activities, comments, board, news, reports, tokens, version... */
    public static synchronized JsonObject data() {
        return state;
    }

    /** The last SMS code sent to a phone, or "". */
    public static synchronized String smsCode(String phone) {
        return s(o("sms"), phone);
    }

    static synchronized String securityToken(String accessKeyId) {
        return state == null ? "" : s(o("oss").getAsJsonObject(accessKeyId), "security_token");
    }

    /**
     * Binds 127.0.0.1:port once per JVM and routes it to the handler. The server is kept in the
     * system properties, so these classes loaded again by another class loader (a Robolectric
     * sandbox) take the port over; answers false when this owner serves it already.
     */
    static boolean serve(int port, HttpHandler handler, Class<?> owner) {
        Properties p = System.getProperties();
        String key = "zhadui.stub." + port;
        synchronized (p) {
            if (p.get(key + ".owner") == owner) {
                return false;
            }
            HttpServer server = (HttpServer) p.get(key);
            if (server == null) {
                try {
                    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                server.start();
                p.put(key, server);
            } else {
                server.removeContext("/");
            }
            server.createContext("/", handler);
            p.put(key + ".owner", owner);
            return true;
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        if (FAILING.contains(path)) {
            ex.close();
            return;
        }
        if (path.equals("protocol.html")) {
            send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>用户协议</title></head><body><h1>用户协议</h1><p>使用本应用即表示您同意遵守平台规则，"
                    + "文明发布活动，尊重他人隐私。</p></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                        URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        JsonObject r;
        synchronized (BackendServer.class) {
            try {
                r = put(new JsonObject(), "code", 0, "message", "成功", "data", route(path, p));
            } catch (Fail f) {
                r = put(new JsonObject(), "code", f.code, "message", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = put(new JsonObject(), "code", 500, "message", "服务器错误");
            }
        }
        int code = r.get("code").getAsInt();
        send(ex, code == 404 || code == 500 ? code : 200, "application/json; charset=utf-8",
                GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonElement route(String path, Map<String, String> p) {
        JsonObject me = path.matches("app/version|app/common/info|captcha/.*|third/platform/login") ? null
                : caller(arg(p, "token"));
        JsonObject users = o("users");
        JsonObject acts = o("activities");
        JsonObject done = put(new JsonObject(), "token", "");
        switch (path) {
            case "app/version":
                return state.get("version");
            case "app/common/info": {
                JsonArray names = new JsonArray();
                for (JsonObject t : all("tags")) {
                    names.add(t.get("tag_name"));
                }
                return put(o("common").deepCopy(), "tag_list", names);
            }
            case "captcha/send": {
                String phone = arg(p, "phone_number");
                String code = String.format("%04d", new Random().nextInt(10000));
                check(phone.matches("1\\d{10}"), "请输入正确的手机号");
                put(o("captchas"), phone, code);
                put(o("sms"), phone, code);
                return done;
            }
            case "captcha/login": {
                String phone = arg(p, "phone_number");
                String code = s(o("captchas"), phone);
                check(!code.isEmpty() && code.equals(arg(p, "captcha")), "验证码错误");
                o("captchas").remove(phone);
                List<JsonObject> found = where("users", "phone", phone);
                JsonObject u = found.isEmpty() ? null : found.get(0);
                if (u == null) {
                    String id = nextId();
                    u = put(new JsonObject(), "user_id", id, "phone", phone, "constellation", "保密", "auth", "否",
                            "im_user_sign", "sig-" + id, "register_flag", false, "follows", new JsonArray());
                    users.add(id, u);
                }
                if (!arg(p, "platform").isEmpty() && !arg(p, "unionid").isEmpty()) {
                    put(o("accounts"), arg(p, "platform") + ":" + arg(p, "unionid"), s(u, "user_id"));
                }
                return signIn(u);
            }
            case "third/platform/login": {
                String id = s(o("accounts"), arg(p, "platform") + ":" + arg(p, "unionid"));
                check(!id.isEmpty(), "该账号尚未绑定手机号");
                return signIn(users.getAsJsonObject(id));
            }
            case "app/init":
                put(need(me), "device_token", arg(p, "device_token"));
                return done;
            case "app/oss/token": {
                need(me);
                JsonObject c = put(new JsonObject(), "access_key_id", "STS." + random(), "access_key_secret", random(),
                        "security_token", random());
                o("oss").add(s(c, "access_key_id"), c);
                return c;
            }
            case "app/home/info": {
                JsonArray recommended = new JsonArray();
                for (JsonObject u : all("users")) {
                    if (bool(u, "register_flag") && u != me && !s(u, "user_id").equals(s(state, "customer_service"))
                            && recommended.size() < 12) {
                        recommended.add(user(u, me));
                    }
                }
                List<JsonObject> latest = newest(all("activities"));
                return put(new JsonObject(), "banner_info", state.get("banners"), "activity_tag", state.get("tags"),
                        "recommend_user", recommended, "recommend_activity",
                        activities(latest.subList(0, Math.min(5, latest.size())), me));
            }
            case "activity/tag/list":
                return page(state.getAsJsonArray("tags"), null);
            case "user/register":
            case "user/center/update":
                need(me);
                check(!(p.containsKey("nickname") ? arg(p, "nickname") : s(me, "nickname")).isEmpty(), "昵称不得为空");
                check(!p.containsKey("sex") || arg(p, "sex").matches("[男女]"), "请选择性别");
                for (String k : EDITABLE) {
                    if (p.containsKey(k)) {
                        me.addProperty(k, arg(p, k));
                    }
                }
                me.addProperty("register_flag", true);
                return done;
            case "user/info":
                return user(need(me), me);
            case "user/center": {
                JsonObject u = arg(p, "user_id").isEmpty() ? need(me) : find("users", arg(p, "user_id"), "用户不存在");
                return put(new JsonObject(), "user_dict", user(u, me),
                        "activity_list", activities(newest(where("activities", "user_id", s(u, "user_id"))), me));
            }
            case "customer/service":
                return user(find("users", s(state, "customer_service"), "客服暂不在线"), me);
            case "user/follow": {
                JsonObject u = find("users", arg(p, "user_id"), "用户不存在");
                check(u != need(me), "不能关注自己");
                JsonPrimitive id = new JsonPrimitive(s(u, "user_id"));
                me.getAsJsonArray("follows").remove(id);
                if (arg(p, "api_type").equals("1")) {
                    me.getAsJsonArray("follows").add(id);
                }
                return done;
            }
            case "follow/list": {
                JsonObject u = arg(p, "user_id").isEmpty() ? need(me) : find("users", arg(p, "user_id"), "用户不存在");
                boolean fans = arg(p, "api_type").equals("1");
                JsonArray list = new JsonArray();
                for (JsonObject x : all("users")) {
                    if (fans ? has(x, "follows", s(u, "user_id")) : has(u, "follows", s(x, "user_id"))) {
                        JsonArray latest = activities(newest(where("activities", "user_id", s(x, "user_id"))), me);
                        JsonObject o = user(x, me);
                        list.add(fans || latest.size() == 0 ? o : put(o, "activity", latest.get(0)));
                    }
                }
                return page(list, p);
            }
            case "publish/activity": {
                check(bool(need(me), "register_flag"), "请先完善个人资料");
                for (String k : new String[]{"content:请输入活动内容", "location:请选择活动地址", "tag:请选择标签",
                        "validity_period:请选择有效期", "image:请至少选择一张图片"}) {
                    check(!arg(p, k.split(":")[0]).isEmpty(), k.split(":")[1]);
                }
                JsonObject a = new JsonObject();
                for (String k : ACT) {
                    a.addProperty(k, arg(p, k));
                }
                JsonArray images = new JsonArray();
                for (String image : arg(p, "image").split(",")) {
                    images.add(image.trim());
                }
                put(a, "activity_id", nextId(), "user_id", s(me, "user_id"),
                        "tag", arg(p, "tag").replaceAll("\\s*,\\s*", ","), "city", s(me, "city"), "create_time", now(),
                        "image_list", images, "likes", new JsonArray(),
                        "joins", new JsonArray());
                acts.add(s(a, "activity_id"), a);
                return done;
            }
            case "activity/list": {
                String tag = arg(p, "tag_name");
                String word = arg(p, "keyword");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject a : newest(all("activities"))) {
                    String tags = "," + s(a, "tag") + ",";
                    boolean found = s(a, "content").contains(word) || tags.contains(word)
                            || s(a, "location").contains(word);
                    if (tag.isEmpty() ? found : tags.contains("," + tag + ",")) {
                        list.add(a);
                    }
                }
                return page(activities(list, me), p);
            }
            case "activity/detail":
                return activity(activity(p), me);
            case "activity/like": {
                JsonObject a = activity(p);
                JsonPrimitive id = new JsonPrimitive(s(need(me), "user_id"));
                boolean like = arg(p, "api_type").equals("1");
                check(like != a.getAsJsonArray("likes").contains(id), like ? "已经赞过了" : "还没有赞过");
                a.getAsJsonArray("likes").remove(id);
                if (like) {
                    a.getAsJsonArray("likes").add(id);
                    news("like", me, a, s(a, "content"));
                }
                return activity(a, me);
            }
            case "activity/join": {
                JsonObject a = activity(p);
                check(!s(a, "user_id").equals(s(need(me), "user_id")), "不能加入自己发布的活动");
                check(!has(a, "joins", s(me, "user_id")), "您已在此活动中");
                a.getAsJsonArray("joins").add(s(me, "user_id"));
                news("join", me, a, s(a, "content"));
                return done;
            }
            case "activity/comment": {
                JsonObject a = activity(p);
                String reply = arg(p, "reply_comment_id");
                need(me);
                JsonObject replied = o("comments").getAsJsonObject(reply);
                check(reply.isEmpty() || s(replied, "activity_id").equals(s(a, "activity_id")), "评论不存在");
                check(!arg(p, "comment").isEmpty(), "请输入评论！");
                String id = nextId();
                o("comments").add(id, put(new JsonObject(), "comment_id", id, "activity_id", s(a, "activity_id"),
                        "user_id", s(me, "user_id"), "comment", arg(p, "comment"), "create_time", now(),
                        "reply_comment_id", reply));
                news("comment", me, a, arg(p, "comment"));
                return done;
            }
            case "comment/list": {
                String id = s(activity(p), "activity_id");
                JsonArray list = new JsonArray();
                for (JsonObject c : newest(where("comments", "activity_id", id))) {
                    if (s(c, "reply_comment_id").isEmpty()) {
                        list.add(comment(c));
                    }
                }
                return page(list, p);
            }
            case "activity/delete": {
                JsonObject a = activity(p);
                String id = s(a, "activity_id");
                check(s(a, "user_id").equals(s(need(me), "user_id")), "只能删除自己发布的活动");
                acts.remove(id);
                for (JsonObject c : where("comments", "activity_id", id)) {
                    o("comments").remove(s(c, "comment_id"));
                }
                for (JsonObject n : where("news", "activity_id", id)) {
                    state.getAsJsonArray("news").remove(n);
                }
                return done;
            }
            case "report/activity":
                activity(p);
                need(me);
                check(arg(p, "report_type").matches("[123]"), "请选择一种举报类型");
                check(!arg(p, "report_reason").isEmpty(), "请输入举报原因");
                state.getAsJsonArray("reports").add(put(new JsonObject(), "user_id", s(me, "user_id"),
                        "activity_id", arg(p, "activity_id"), "report_type", arg(p, "report_type"),
                        "report_reason", arg(p, "report_reason"), "create_time", now()));
                return done;
            case "my/related": {
                JsonArray list = new JsonArray();
                for (JsonObject n : newest(where("news", "to", s(need(me), "user_id")))) {
                    JsonObject a = acts.getAsJsonObject(s(n, "activity_id"));
                    JsonObject o = copy(new JsonObject(), n, "id", "type", "user_id", "activity_id", "content",
                            "create_time");
                    copy(o, users.getAsJsonObject(s(n, "user_id")), "nickname", "avatar", "sex", "auth");
                    list.add(put(o, "location", s(a, "location"), "activity_time", s(a, "create_time")));
                    n.addProperty("read", true);
                }
                return page(list, p);
            }
            case "publish/message/board": {
                JsonArray board = state.getAsJsonArray("board");
                need(me);
                check(!arg(p, "content").isEmpty(), "请输入留言");
                board.add(put(new JsonObject(), "message_id", String.valueOf(board.size() + 1),
                        "user_id", s(me, "user_id"), "content", arg(p, "content"), "create_time", now()));
                return done;
            }
            case "publish/message/list": {
                JsonArray list = new JsonArray();
                for (JsonObject m : newest(all("board"))) {
                    JsonObject u = users.getAsJsonObject(s(m, "user_id"));
                    JsonObject r = users.getAsJsonObject(s(m, "reply_user_id"));
                    JsonObject o = copy(new JsonObject(), m, "message_id", "user_id", "content", "create_time",
                            "reply_content", "reply_time");
                    list.add(put(copy(o, u, "sex", "auth", "avatar"), "publisher", s(u, "nickname"),
                            "reply_nickname", s(r, "nickname"), "reply_avatar", s(r, "avatar")));
                }
                return page(list, p);
            }
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    /** The user of a token: an unknown one answers 1008, the older token of a user who signed in again 1001. */
    private static JsonObject caller(String token) {
        if (token.isEmpty()) {
            return null;
        }
        String id = s(o("tokens"), token);
        if (id.isEmpty()) {
            throw new Fail(1008, "Token失效，请重新登陆");
        }
        JsonObject u = o("users").getAsJsonObject(id);
        if (!s(u, "token").equals(token)) {
            throw new Fail(1001, "当前账号已在其他设备登录，请退出后重新登录");
        }
        return u;
    }

    private static JsonObject need(JsonObject me) {
        if (me == null) {
            throw new Fail(1008, "请先登录");
        }
        return me;
    }

    private static void check(boolean ok, String message) {
        if (!ok) {
            throw new Fail(1, message);
        }
    }

    private static JsonObject signIn(JsonObject u) {
        String token = random();
        put(o("tokens"), token, s(u, "user_id"));
        put(u, "token", token);
        return put(new JsonObject(), "token", token);
    }

    private static JsonObject user(JsonObject u, JsonObject me) {
        String id = s(u, "user_id");
        int fans = 0;
        int unread = 0;
        for (JsonObject x : all("users")) {
            fans += has(x, "follows", id) ? 1 : 0;
        }
        for (JsonObject n : where("news", "to", id)) {
            unread += bool(n, "read") ? 0 : 1;
        }
        return put(copy(new JsonObject(), u, USER), "id", id, "register_flag", bool(u, "register_flag"),
                "follow_flag", me != null && has(me, "follows", id),
                "follow_count", String.valueOf(u.getAsJsonArray("follows").size()), "fans_count", String.valueOf(fans),
                "publish_count", String.valueOf(where("activities", "user_id", id).size()),
                "phone", u == me ? s(u, "phone") : "", "token", u == me ? s(u, "token") : "",
                "unread_count", u == me ? unread : 0);
    }

    private static JsonObject activity(JsonObject a, JsonObject me) {
        JsonObject u = o("users").getAsJsonObject(s(a, "user_id"));
        String id = me == null ? "" : s(me, "user_id");
        JsonArray joined = new JsonArray();
        for (JsonElement j : a.getAsJsonArray("joins")) {
            joined.add(user(o("users").getAsJsonObject(j.getAsString()), me));
        }
        return put(copy(copy(new JsonObject(), a, ACT), u, "auth", "avatar", "sex"), "publisher", s(u, "nickname"),
                "image_list", a.get("image_list"), "like_count", String.valueOf(a.getAsJsonArray("likes").size()),
                "comment_count", String.valueOf(where("comments", "activity_id", s(a, "activity_id")).size()),
                "like_flag", has(a, "likes", id), "follow_flag", me != null && has(me, "follows", s(a, "user_id")),
                "join_flag", has(a, "joins", id), "join_user_list", joined);
    }

    private static JsonArray activities(List<JsonObject> list, JsonObject me) {
        JsonArray out = new JsonArray();
        for (JsonObject a : list) {
            out.add(activity(a, me));
        }
        return out;
    }

    /** A comment with its replies nested under it, at any depth. */
    private static JsonObject comment(JsonObject c) {
        JsonObject u = o("users").getAsJsonObject(s(c, "user_id"));
        JsonArray replies = new JsonArray();
        for (JsonObject r : where("comments", "reply_comment_id", s(c, "comment_id"))) {
            replies.add(comment(r));
        }
        JsonObject o = copy(new JsonObject(), c, "comment_id", "user_id", "comment", "create_time");
        return put(copy(o, u, "sex", "avatar", "auth"), "publisher", s(u, "nickname"), "reply_list", replies);
    }

    /** Tells the publisher that someone else liked, joined or commented on the activity. */
    private static void news(String type, JsonObject me, JsonObject a, String content) {
        if (!s(a, "user_id").equals(s(me, "user_id"))) {
            state.getAsJsonArray("news").add(put(new JsonObject(), "id", nextId(), "to", s(a, "user_id"), "type", type,
                    "user_id", s(me, "user_id"), "activity_id", s(a, "activity_id"), "content", content,
                    "create_time", now(), "read", false));
        }
    }

    /** A ListBean of one page: page_num counts from 1, page_size is 10 unless given; no paging without p. */
    private static JsonObject page(JsonArray list, Map<String, String> p) {
        int num = p == null ? 1 : number(arg(p, "page_num"), 1);
        int size = p == null ? list.size() : number(arg(p, "page_size"), 10);
        JsonArray out = new JsonArray();
        for (int i = (num - 1) * size; i < list.size() && i < num * size; i++) {
            out.add(list.get(i));
        }
        return put(new JsonObject(), "total_count", list.size(), "data_list", out);
    }

    private static int number(String s, int otherwise) {
        return s.matches("0*[1-9]\\d{0,5}") ? Integer.parseInt(s) : otherwise;
    }

    private static JsonObject put(JsonObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonObject copy(JsonObject to, JsonObject from, String... keys) {
        for (String k : keys) {
            to.addProperty(k, s(from, k));
        }
        return to;
    }

    private static JsonObject o(String name) {
        return state.getAsJsonObject(name);
    }

    private static JsonObject activity(Map<String, String> p) {
        return find("activities", arg(p, "activity_id"), "活动不存在");
    }

    private static JsonObject find(String name, String id, String message) {
        JsonObject x = o(name).getAsJsonObject(id);
        check(x != null, message);
        return x;
    }

    /** The records of a list or id map of the state, in stored order (oldest first). */
    private static List<JsonObject> all(String name) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement e = state.get(name);
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                list.add(x.getAsJsonObject());
            }
        } else {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                list.add(x.getValue().getAsJsonObject());
            }
        }
        return list;
    }

    private static List<JsonObject> where(String name, String key, String value) {
        List<JsonObject> list = all(name);
        list.removeIf(x -> !s(x, key).equals(value));
        return list;
    }

    private static List<JsonObject> newest(List<JsonObject> list) {
        Collections.reverse(list);
        return list;
    }

    private static String arg(Map<String, String> p, String k) {
        return p.containsKey(k) ? p.get(k).trim() : "";
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean bool(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }

    private static boolean has(JsonObject o, String k, String v) {
        return o.getAsJsonArray(k).contains(new JsonPrimitive(v));
    }

    private static String nextId() {
        state.addProperty("seq", state.get("seq").getAsInt() + 1);
        return s(state, "seq");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
