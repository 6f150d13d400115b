/*
 * Part of the backend stand-in (see BackendServer): what the app's start uses: the city list, the tabs of a city,
 * each tab's module page, the version check, the statistics upload and the image server (/image/get/<path>).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class ShellApi {

    /** Statistics uploads received, in order: the form body (ak=...&events=[...]). */
    public final List<String> statistics = new ArrayList<>();

    /**
     * @param base the server's own address (http://127.0.0.1:port/): the tab icons' links are relative to it
     */
    static void register(BackendServer server, String base) {
        ShellApi api = new ShellApi();
        server.shell = api;
        JsonObject data = server.store.data;
        server.on("mobile-operation", "CW0001", call -> {
            JsonObject body = new JsonObject();
            body.add("cityList", data.getAsJsonArray("cities"));
            body.add("hotCityList", data.getAsJsonArray("hotCities"));
            return body;
        });
        // 各城市的底部栏目（名称、标题、按钮、图标）
        server.on("mobile-operation", "CW0101", call -> {
            JsonArray tabs = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("tabs")) {
                JsonObject tab = e.getAsJsonObject().deepCopy();
                for (String key : new String[] {"image1", "image2"}) {
                    tab.addProperty(key, base + tab.get(key).getAsString());
                }
                tabs.add(tab);
            }
            JsonObject byCity = new JsonObject();
            for (JsonElement city : data.getAsJsonArray("cities")) {
                byCity.add(city.getAsJsonObject().get("cityCode").getAsString(), tabs);
            }
            JsonArray body = new JsonArray();
            body.add(byCity);
            return body;
        });
        server.on("mobile-service", "CW0101", call -> {
            JsonElement page = data.getAsJsonObject("pages").get(call.str("positionCode"));
            return page == null ? new JsonArray() : page;
        });
        // 最新版本：客户端自己比较版本号
        server.on("mobile-operation", "CW0301", call -> data.get("latestVersion"));
        server.raw("/statistics", (exchange, request) -> {
            synchronized (api.statistics) {
                api.statistics.add(new String(request, StandardCharsets.UTF_8));
            }
            BackendServer.answer(exchange, 200, "text/plain", "1".getBytes(StandardCharsets.UTF_8));
        });
        server.raw("/image/", (exchange, request) ->
                BackendServer.answer(exchange, 200, "image/png", image(exchange.getRequestURI().getPath())));
    }

    /**
     * A small picture (a rounded square) whose colour follows the path, so that different images look different: the
     * path's hash is mixed so that paths differing in one letter get far-apart hues. A tab's two pictures (…_on, …_off)
     * share a hue; the off one is pale.
     */
    static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int hash = path.replace("_off.", ".").replace("_on.", ".").hashCode() * 0x9E3779B9;
        g.setColor(Color.getHSBColor((hash >>> 24) / 256f, path.contains("_off.") ? 0.25f : 0.65f, 0.9f));
        g.fillRoundRect(0, 0, 48, 48, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
