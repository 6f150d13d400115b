/*
 * Part of the backend stand-in (see BackendServer): points (point/). The point tasks of point.json, and a ledger per
 * user (balance, the log of every grant, the days of login in a row), kept in the store under "point". The user is
 * the one whose access ticket the body's TOKEN carries, as the app sends it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

public class PointApi {

    static final String LOGIN = "PT00000000001001";

    static void register(BackendServer server) {
        JsonObject point = BackendServer.seed("point.json");
        server.store.data.add("point", point);
        // 积分余额
        server.on("point", "CW0101", call -> {
            JsonObject body = new JsonObject();
            body.addProperty("points", ledger(server, call).get("points").getAsInt());
            return body;
        });
        // 本城市的积分任务，含该用户今天（或一次性任务至今）还能得几次
        server.on("point", "CW0102", call -> {
            JsonObject ledger = ledger(server, call);
            JsonArray types = new JsonArray();
            for (JsonElement e : point.getAsJsonArray("tasks")) {
                JsonObject task = e.getAsJsonObject().deepCopy();
                int counts = grants(ledger, task);
                task.addProperty("counts", Integer.toString(counts));
                task.addProperty("lecounts", Integer.toString(Math.max(0, allowed(task) - counts)));
                task.addProperty("points_exchange", "0");
                task.addProperty("points_display", "1");
                task.addProperty("points_status", "1");
                task.addProperty("site_id", call.str("SITE_ID"));
                task.remove("period");
                types.add(task);
            }
            JsonObject body = new JsonObject();
            body.add("pointsTypes", types);
            return body;
        });
        // 积分报送：未到上限就记一笔并加到余额
        server.on("point", "CW0103", call -> {
            JsonObject ledger = ledger(server, call);
            JsonObject task = null;
            for (JsonElement e : point.getAsJsonArray("tasks")) {
                if (e.getAsJsonObject().get("points_code").getAsString().equals(call.str("POINTS_CODE"))) {
                    task = e.getAsJsonObject();
                }
            }
            if (task == null) {
                throw new BackendServer.Refusal("900001", "积分规则不存在");
            }
            int count = 0;
            if (grants(ledger, task) < allowed(task)) {
                count = task.get("points_count").getAsInt();
                JsonArray log = ledger.getAsJsonArray("log");
                long now = System.currentTimeMillis();
                if (log.size() > 0) {
                    now = Math.max(now, log.get(log.size() - 1).getAsJsonObject().get("points_createtime").getAsLong() + 1);
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("points_code", task.get("points_code").getAsString());
                entry.addProperty("points_name", task.get("points_name").getAsString());
                entry.addProperty("points_count", Integer.toString(count));
                entry.addProperty("points_exchange", "0");
                entry.addProperty("points_createtime", Long.toString(now));
                entry.addProperty("site_id", call.str("SITE_ID"));
                log.add(entry);
                ledger.addProperty("points", ledger.get("points").getAsInt() + count);
                if (task.get("points_code").getAsString().equals(LOGIN)) {
                    boolean yesterday = LocalDate.now().minusDays(1).toString().equals(ledger.get("lastLogin").getAsString());
                    ledger.addProperty("continuity", yesterday ? ledger.get("continuity").getAsInt() + 1 : 1);
                    ledger.addProperty("lastLogin", LocalDate.now().toString());
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("points_count", count);
            body.addProperty("points", ledger.get("points").getAsInt());
            body.addProperty("points_exchange", 0);
            body.addProperty("continuity_count", ledger.get("continuity").getAsInt());
            return body;
        });
        // 积分明细，新的在前，PAGE_INDEX 从 1 起
        server.on("point", "CW0104", call -> {
            JsonArray log = ledger(server, call).getAsJsonArray("log");
            int size = call.num("PAGE_SIZE", 20);
            int from = (call.num("PAGE_INDEX", 1) - 1) * size;
            JsonArray infos = new JsonArray();
            for (int i = log.size() - 1 - from; i >= 0 && infos.size() < size; i--) {
                infos.add(log.get(i));
            }
            JsonObject body = new JsonObject();
            body.add("pointsLogInfos", infos);
            return body;
        });
    }

    /** The ledger of the user whose ticket the body's TOKEN is, made on first use. */
    static JsonObject ledger(BackendServer server, BackendServer.Call call) throws BackendServer.Refusal {
        String token = call.str("TOKEN");
        call.user(token);
        String userId = server.tickets.get(token);
        JsonObject ledgers = server.store.data.getAsJsonObject("point").getAsJsonObject("ledgers");
        if (!ledgers.has(userId)) {
            JsonObject ledger = new JsonObject();
            ledger.addProperty("points", 0);
            ledger.addProperty("continuity", 0);
            ledger.addProperty("lastLogin", "");
            ledger.add("log", new JsonArray());
            ledgers.add(userId, ledger);
        }
        return ledgers.getAsJsonObject(userId);
    }

    /** How many times a task may be granted in its period (a day, or once for all). */
    static int allowed(JsonObject task) {
        return task.get("points_max").getAsInt() / task.get("points_count").getAsInt();
    }

    /** How many times the user got the task in its current period. */
    static int grants(JsonObject ledger, JsonObject task) {
        boolean daily = task.get("period").getAsString().equals("day");
        int n = 0;
        for (JsonElement e : ledger.getAsJsonArray("log")) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.get("points_code").getAsString().equals(task.get("points_code").getAsString()) && (!daily
                    || LocalDate.ofInstant(Instant.ofEpochMilli(entry.get("points_createtime").getAsLong()),
                    ZoneId.systemDefault()).equals(LocalDate.now()))) {
                n++;
            }
        }
        return n;
    }
}
