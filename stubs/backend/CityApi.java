/*
 * Part of the backend stand-in (see BackendServer): weather (five days and today with the car restriction), the
 * shopping-festival goods, push message details, the update file download and the location uploads. Data seeded
 * from city.json into the server's store (keys weather, shopping, pushMessages, updateFiles); location uploads kept
 * under locationUploads.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class CityApi {

    static void register(BackendServer server, String base) {
        JsonObject data = server.store.data;
        for (Map.Entry<String, JsonElement> entry : BackendServer.seed("city.json").entrySet()) {
            data.add(entry.getKey(), entry.getValue());
        }
        data.add("locationUploads", new JsonArray());
        server.on("weather", "CW0001", call -> {
            JsonObject city = weatherOf(data, call.str("siteid"));
            JsonArray days = city.getAsJsonArray("days");
            JsonArray next = new JsonArray();
            for (int i = 0; i < days.size(); i++) {
                JsonObject day = days.get(i).getAsJsonObject().deepCopy();
                day.addProperty("weatherDate", date(i));
                next.add(day);
            }
            JsonObject today = next.get(0).getAsJsonObject().deepCopy();
            today.addProperty("siteid", call.str("siteid"));
            for (Map.Entry<String, JsonElement> entry : city.getAsJsonObject("now").entrySet()) {
                today.add(entry.getKey(), entry.getValue());
            }
            JsonObject body = new JsonObject();
            body.add("today", today);
            body.add("nextFewDays", next);
            return body;
        });
        server.on("weather", "CW0002", call -> {
            JsonObject city = weatherOf(data, call.str("siteid"));
            JsonObject day = city.getAsJsonArray("days").get(0).getAsJsonObject();
            JsonObject now = city.getAsJsonObject("now");
            JsonObject today = new JsonObject();
            today.add("weather", day.get("weather"));
            today.add("temperatureHigh", day.get("temperatureHigh"));
            today.add("temperatureLow", day.get("temperatureLow"));
            today.add("windDerection", now.get("windDerection"));
            today.add("windScale", now.get("windScale"));
            today.add("airIndex", now.get("airIndex"));
            JsonObject body = new JsonObject();
            body.add("weather", day.get("weather"));
            body.add("temperature", now.get("temperatureActual"));
            body.add("weatherIocn", day.get("weatherIcon"));
            int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            body.add("vehicleLimit", city.getAsJsonArray("vehicleLimits").get(weekday));
            body.add("weatherToday", today);
            return body;
        });
        // 购物节：按活动名（和城市）取商品，分为推荐和普通
        server.on("shopping", "", call -> {
            JsonArray normal = new JsonArray();
            JsonArray recommend = new JsonArray();
            String siteid = call.str("siteid");
            for (JsonElement e : data.getAsJsonArray("shopping")) {
                JsonObject product = e.getAsJsonObject();
                if (product.get("showName").getAsString().equals(call.str("showName"))
                        && (siteid.isEmpty() || product.get("siteid").getAsString().equals(siteid))) {
                    JsonObject item = product.deepCopy();
                    boolean isRecommend = item.remove("recommend").getAsBoolean();
                    item.addProperty("position", isRecommend ? recommend.size() : normal.size());
                    item.addProperty("url", BackendServer.absolute(base, item.get("url").getAsString()));
                    (isRecommend ? recommend : normal).add(item);
                }
            }
            JsonObject body = new JsonObject();
            body.add("normal", normal);
            body.add("recommend", recommend);
            return body;
        });
        server.on("push", "CW0105", call -> {
            for (JsonElement e : data.getAsJsonArray("pushMessages")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(call.str("id"))) {
                    return e;
                }
            }
            throw new BackendServer.Refusal("000001", "消息不存在");
        });
        server.on("alarm", "location", call -> {
            JsonObject upload = call.body.deepCopy();
            upload.add("userid", call.user().get("userid"));
            data.getAsJsonArray("locationUploads").add(upload);
            return "SUCCESS";
        });
        server.raw("/update/", (exchange, request) -> {
            JsonElement file = data.getAsJsonObject("updateFiles").get(exchange.getRequestURI().getPath().substring(8));
            if (file == null) {
                BackendServer.answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                BackendServer.answer(exchange, 200, "application/vnd.android.package-archive",
                        file.getAsString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private static JsonObject weatherOf(JsonObject data, String siteid) throws BackendServer.Refusal {
        JsonElement city = data.getAsJsonObject("weather").get(siteid);
        if (city == null) {
            throw new BackendServer.Refusal("000001", "暂无该城市天气");
        }
        return city.getAsJsonObject();
    }

    /** 今天起第days天，yyyy-MM-dd */
    private static String date(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }
}
