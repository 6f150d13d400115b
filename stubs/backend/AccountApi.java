/*
 * Part of the backend stand-in (see BackendServer): accounts. Users (store.users, seeded from account.json), their
 * password digests, sign-in tickets (server.tickets) with their last check, SMS codes (kept here: a test reads them as
 * the user reads the phone), WeChat/Weibo/QQ bindings, avatars (served back at /avatar/<userid>.jpg), the identity
 * register the ID check answers from, real-name applications, feedback and push device records.
 * Services: sso/, user/, verify/, third/, auth/, complain/, push/.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountApi {

    /** 票据自上次验证起的有效期 */
    public static final long TICKET_LIFE = 2 * 60 * 60 * 1000L;
    /** CW0134 answers these fields of a user */
    private static final String[] PROFILE = {"userid", "login", "mobilenum", "mobileisbound", "nickname", "sex",
            "level", "headphotourl", "name", "idcardcode", "birthday", "email", "emailisbound", "isfirstlogin",
            "siteid"};

    /** userid -> SHA-1 digest (hex, upper case) of the password, as the app sends it */
    public final Map<String, String> passwords = new HashMap<>();
    /** "type:id" of a third-party account ("01" Weibo, "02" QQ, "03" WeChat) -> userid */
    public final Map<String, String> thirdIds = new HashMap<>();
    /** access ticket -> time of issue or of its last check (CW6031) */
    public final Map<String, Long> ticketTimes = new HashMap<>();
    /** phone -> the last SMS code sent to it (what the user reads on the phone) */
    public final Map<String, String> sms = new HashMap<>();
    /** phone + "|" + business type -> valid code */
    private final Map<String, String> codes = new HashMap<>();
    /** userid -> avatar JPEG */
    public final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    /** feedback received: content, contact, areaCode, userid */
    public final List<JsonObject> feedback = new ArrayList<>();
    /** devicecode -> device record (push CW0103) */
    public final Map<String, JsonObject> devices = new HashMap<>();
    private final JsonArray citizens;
    private final Random random = new Random();
    private int nextUserId = 10001;

    private AccountApi(BackendServer server) {
        JsonObject seed = BackendServer.seed("account.json");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject().deepCopy();
            String userId = user.get("userid").getAsString();
            passwords.put(userId, user.remove("password").getAsString());
            server.store.users.put(userId, user);
            nextUserId = Math.max(nextUserId, Integer.parseInt(userId) + 1);
        }
        citizens = seed.getAsJsonArray("citizens");
    }

    static void register(BackendServer server) {
        AccountApi api = new AccountApi(server);
        server.account = api;
        // 登录
        server.on("sso", "CW6030", call -> {
            JsonObject user = api.byPhone(server, call.str("username"));
            if (user == null || !api.passwords.get(id(user)).equals(call.str("password"))) {
                throw new BackendServer.Refusal("001002", "用户名或密码错误");
            }
            return api.ticketBody(server, id(user));
        });
        // 验证票据：有效时延长其有效期
        server.on("sso", "CW6031", call -> {
            String ticket = call.str("accessTicket");
            Long time = api.ticketTimes.get(ticket);
            if (time == null || System.currentTimeMillis() - time > TICKET_LIFE) {
                server.tickets.remove(ticket);
                api.ticketTimes.remove(ticket);
            }
            JsonObject user = call.user(ticket);
            api.ticketTimes.put(ticket, System.currentTimeMillis());
            JsonObject body = new JsonObject();
            body.addProperty("mobilenum", user.get("mobilenum").getAsString());
            return body;
        });
        // 注销票据
        server.on("sso", "CW6032", call -> {
            server.tickets.remove(call.str("accessTicket"));
            api.ticketTimes.remove(call.str("accessTicket"));
            return null;
        });
        // 微博/QQ登录：首次登录时开户（无手机号、无昵称）
        server.on("sso", "CW6033", call -> {
            String key = call.str("type") + ":" + (call.str("openid").isEmpty() ? call.str("accesstoken") : call.str("openid"));
            String userId = api.thirdIds.get(key);
            if (userId == null) {
                userId = api.newUser(server, "", call.str("siteid")).get("userid").getAsString();
                api.thirdIds.put(key, userId);
            }
            return api.ticketBody(server, userId);
        });
        // 微信登录：未绑定手机号的微信用户票据为空
        server.on("third", "CW0101", call -> {
            String userId = api.thirdIds.get("03:" + call.str("OPENID"));
            if (userId == null) {
                // the app reads a JSON null as the text "null"; this server's writer leaves nulls out, so it is sent as that text
                JsonObject body = new JsonObject();
                body.addProperty("accessTicket", "null");
                return body;
            }
            return api.ticketBody(server, userId);
        });
        // 微信用户绑定手机号：开户并登录
        server.on("third", "CW0102", call -> {
            String phone = call.str("MOBILENUM");
            if (api.byPhone(server, phone) != null) {
                throw new BackendServer.Refusal("999996", "该手机号已注册");
            }
            if (!api.codeValid(phone, "03", call.str("VCODE"))) {
                throw new BackendServer.Refusal("999997", "验证码错误");
            }
            JsonObject user = api.newUser(server, phone, call.str("CITYID"));
            api.thirdIds.put("03:" + call.str("OPENID"), id(user));
            return api.ticketBody(server, id(user));
        });
        // 手机号是否未注册（true：可用）
        server.on("user", "CW0103", call -> api.byPhone(server, call.str("MOBILENUM")) == null);
        // 更换绑定手机号
        server.on("user", "CW0104", call -> {
            api.bindPhone(server, call);
            return null;
        });
        // 找回密码
        server.on("user", "CW0105", call -> {
            JsonObject user = api.byPhone(server, call.str("LOGIN"));
            if (user == null) {
                throw new BackendServer.Refusal("001004", "该手机号尚未注册");
            }
            api.checkCode(call.str("CODEKEY"), "04", call.str("CODE"));
            api.passwords.put(id(user), call.str("PASSWORD"));
            user.addProperty("pwdstrength", call.str("PWDSTRENGTH"));
            return null;
        });
        // 验证登录密码
        server.on("user", "CW0107", call -> api.passwords.get(id(call.user())).equals(call.str("PASSWORD")));
        // 修改密码
        server.on("user", "CW0108", call -> {
            JsonObject user = call.user();
            if (!api.passwords.get(id(user)).equals(call.str("OLDPWD"))) {
                throw new BackendServer.Refusal("001010", "用户旧密码错误");
            }
            api.passwords.put(id(user), call.str("NEWPWD"));
            user.addProperty("pwdstrength", call.str("PWDSTRENGTH"));
            return null;
        });
        // 修改昵称或性别
        server.on("user", "CW0111", call -> {
            JsonObject user = call.user();
            for (String key : new String[] {"nickname", "sex"}) {
                if (call.body.has(key)) {
                    user.addProperty(key, call.str(key));
                }
            }
            return null;
        });
        // 注册
        server.on("user", "CW0132", call -> {
            String phone = call.str("MOBILENUM");
            if (api.byPhone(server, phone) != null || api.byPhone(server, call.str("LOGIN")) != null) {
                throw new BackendServer.Refusal("001003", "该手机号已被注册");
            }
            api.checkCode(phone, "03", call.str("CODE"));
            JsonObject user = api.newUser(server, phone, call.str("SITEID"));
            user.addProperty("login", call.str("LOGIN"));
            user.addProperty("nickname", call.str("NICKNAME"));
            user.addProperty("pwdstrength", call.str("PWDSTRENGTH"));
            api.passwords.put(id(user), call.str("PASSWORD"));
            if (!call.str("HEADPHOTO").isEmpty()) {
                api.saveAvatar(user, call.str("HEADPHOTO"));
            }
            return id(user);
        });
        // 用户详细信息
        server.on("user", "CW0134", call -> {
            JsonObject user = call.user();
            JsonObject body = new JsonObject();
            for (String key : PROFILE) {
                body.add(key, user.get(key));
            }
            return body;
        });
        // 第三方账号绑定手机号并设置登录密码（密码为明文，存其摘要）
        server.on("user", "CW0135", call -> {
            api.passwords.put(id(api.bindPhone(server, call)), sha1(call.str("PASSWORD")));
            return null;
        });
        // 实名认证申请：待审核
        server.on("user", "CW0137", call -> {
            JsonObject user = call.user();
            String[][] required = {{"NAME", "004001", "用户姓名为空"}, {"FPICTURE", "004002", "用户正面照片为空"},
                    {"BPICTURE", "004003", "用户反面照片为空"}, {"APPLYSITEID", "004004", "用户申请站点ID为空"},
                    {"IDCARDCODE", "001024", "用户身份证号为空"}};
            for (String[] field : required) {
                if (call.str(field[0]).isEmpty()) {
                    throw new BackendServer.Refusal(field[1], field[2]);
                }
            }
            for (JsonObject other : server.store.users.values()) {
                if (other != user && other.get("idcardcode").getAsString().equalsIgnoreCase(call.str("IDCARDCODE"))
                        && !other.get("level").getAsString().equals("01")) {
                    throw new BackendServer.Refusal("001035", "此身份证号已被认证");
                }
            }
            user.addProperty("name", call.str("NAME"));
            user.addProperty("idcardcode", call.str("IDCARDCODE"));
            user.addProperty("level", "0201");
            return null;
        });
        // 上传头像
        server.on("user", "CW7002", call -> {
            api.saveAvatar(call.user(), call.str("HEADPHOTO"));
            return null;
        });
        // 发送短信验证码
        server.on("verify", "CW0301", call -> {
            String phone = call.str("MOBILENUM");
            if (phone.length() != 11) {
                throw new BackendServer.Refusal("000002", "手机号有误");
            }
            String code = String.format("%06d", api.random.nextInt(1000000));
            api.codes.put(phone + "|" + call.str("BUSINESSTYPE"), code);
            api.sms.put(phone, code);
            return null;
        });
        // 校验短信验证码（校验后仍有效，注册、绑定时还要再用）
        server.on("verify", "CW0306", call -> {
            api.checkCode(call.str("MOBILENUM"), call.str("BUSINESSTYPE"), call.str("VCODE"));
            return true;
        });
        // 身份核验：姓名与身份证号是否相符
        server.on("auth", "CW0101", call -> {
            JsonObject body = new JsonObject();
            body.addProperty("status", "0");
            for (JsonElement e : api.citizens) {
                JsonObject citizen = e.getAsJsonObject();
                if (citizen.get("idnumber").getAsString().equalsIgnoreCase(call.str("IDCARD"))) {
                    boolean match = citizen.get("name").getAsString().equals(call.str("NAME"));
                    body.addProperty("status", match ? "1" : "0");
                    body.addProperty("sourcenum", citizen.get("sourcenum").getAsString());
                }
            }
            body.addProperty("name", call.str("NAME"));
            body.addProperty("idnumber", call.str("IDCARD"));
            body.addProperty("areaId", call.str("SITEID"));
            return body;
        });
        // 意见反馈（未登录也可）
        server.on("complain", "CWN0004", call -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("content", call.str("content"));
            entry.addProperty("contact", call.str("contact"));
            entry.addProperty("areaCode", call.str("areaCode"));
            String userId = server.tickets.get(call.ticket());
            entry.addProperty("userid", userId == null ? "" : userId);
            api.feedback.add(entry);
            return null;
        });
        // 设备登记与注销（推送）
        server.on("push", "CW0103", call -> {
            api.devices.put(call.str("devicecode"), call.body.deepCopy());
            return null;
        });
        server.on("push", "CW0104", call -> {
            JsonObject device = api.devices.get(call.str("devicecode"));
            if (device != null && device.get("userid").getAsString().equals(call.str("userid"))) {
                api.devices.remove(call.str("devicecode"));
            }
            return null;
        });
        // 头像图片
        server.raw("/avatar/", (exchange, request) -> {
            String name = exchange.getRequestURI().getPath().substring("/avatar/".length());
            byte[] image = api.avatars.get(name.replace(".jpg", ""));
            if (image == null) {
                BackendServer.answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                BackendServer.answer(exchange, 200, "image/jpeg", image);
            }
        });
    }

    private static String id(JsonObject user) {
        return user.get("userid").getAsString();
    }

    /** the user whose login or bound phone is this number */
    private JsonObject byPhone(BackendServer server, String phone) {
        for (JsonObject user : server.store.users.values()) {
            if (!phone.isEmpty() && (phone.equals(user.get("login").getAsString())
                    || phone.equals(user.get("mobilenum").getAsString()))) {
                return user;
            }
        }
        return null;
    }

    private JsonObject newUser(BackendServer server, String phone, String siteId) {
        JsonObject user = new JsonObject();
        for (String key : PROFILE) {
            user.addProperty(key, "");
        }
        user.addProperty("userid", Integer.toString(nextUserId++));
        user.addProperty("login", phone);
        user.addProperty("mobilenum", phone);
        user.addProperty("mobileisbound", phone.isEmpty() ? "" : "01");
        user.addProperty("level", "01");
        user.addProperty("isfirstlogin", "1");
        user.addProperty("siteid", siteId);
        server.store.users.put(id(user), user);
        return user;
    }

    /** Binds MOBILENUM, checked by its SMS CODE and not taken, to the signed-in user as login and phone. */
    private JsonObject bindPhone(BackendServer server, BackendServer.Call call) throws BackendServer.Refusal {
        JsonObject user = call.user();
        String phone = call.str("MOBILENUM");
        checkCode(phone, "01", call.str("CODE"));
        if (byPhone(server, phone) != null) {
            throw new BackendServer.Refusal("999996", "该手机号已被绑定");
        }
        user.addProperty("login", phone);
        user.addProperty("mobilenum", phone);
        user.addProperty("mobileisbound", "01");
        return user;
    }

    private JsonObject ticketBody(BackendServer server, String userId) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        server.tickets.put(ticket, userId);
        ticketTimes.put(ticket, System.currentTimeMillis());
        JsonObject body = new JsonObject();
        body.addProperty("accessTicket", ticket);
        return body;
    }

    private boolean codeValid(String phone, String businessType, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone + "|" + businessType));
    }

    private void checkCode(String phone, String businessType, String code) throws BackendServer.Refusal {
        if (!codeValid(phone, businessType, code)) {
            throw new BackendServer.Refusal("000001", "验证码错误");
        }
    }

    private void saveAvatar(JsonObject user, String base64) {
        avatars.put(id(user), Base64.getMimeDecoder().decode(base64));
        user.addProperty("headphotourl", "avatar/" + id(user) + ".jpg");
    }

    private static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
