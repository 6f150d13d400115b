/*
 * Part of the backend stand-in (see BackendServer): what the app's start uses: the city list, the tabs of a city,
 * each tab's module page, the version check and the statistics upload.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ShellApi {

    /** Statistics records received, in order. */
    public final List<String> statistics = new ArrayList<>();

    static void register(BackendServer server) {
        ShellApi api = new ShellApi();
        server.shell = api;
        JsonObject data = server.store.data;
        server.on("mobile-operation", "CW0001", call -> {
            JsonObject body = new JsonObject();
            body.add("cityList", data.getAsJsonArray("cities"));
            body.add("hotCityList", data.getAsJsonArray("hotCities"));
            return body;
        });
        server.on("mobile-operation", "CW0101", call -> {
            JsonArray body = new JsonArray();
            JsonObject byCity = new JsonObject();
            for (JsonElement city : data.getAsJsonArray("cities")) {
                byCity.add(city.getAsJsonObject().get("cityCode").getAsString(), data.getAsJsonArray("tabs"));
            }
            body.add(byCity);
            return body;
        });
        server.on("mobile-service", "CW0101", call -> {
            JsonObject pages = data.getAsJsonObject("pages");
            JsonElement page = pages.get(call.str("positionCode"));
            return page == null ? new JsonArray() : page;
        });
        server.on("mobile-operation", "CW0301", call -> {
            JsonElement latest = data.get("latestVersion");
            if (!latest.isJsonObject() || latest.getAsJsonObject().get("version_id").getAsString().equals(call.str("CLIENT_VERSION"))) {
                return null;
            }
            return latest;
        });
        server.raw("/statistics", (exchange, request) -> {
            synchronized (api.statistics) {
                api.statistics.add(exchange.getRequestURI().getRawQuery() + "&" + new String(request, StandardCharsets.UTF_8));
            }
            BackendServer.answer(exchange, 200, "text/plain", "1".getBytes(StandardCharsets.UTF_8));
        });
    }
}
