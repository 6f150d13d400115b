/*
 * Part of the backend stand-in (see BackendServer): the service catalogue (seeded from services.json): services per
 * city, their categories per tab, groups, channel ads, the H5 app list, service comments and each
 * user's favourites, and the web pages the services open (/page/..., small HTML).
 * Services: mobile-service/ (CW0102, CW0201), mobile-operation/CW0201, search/, csp/ (CW0103, CW0301-CW0303,
 * CW0601-CW0604), interfaceTest/service/CW0141, page/.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ServiceApi {

    /** 服务字段中作为 GroupResponse 应答的部分 */
    private static final String[] GROUP_FIELDS = {"contentId", "contentName", "contentDesc", "contentUrl",
            "contentImage", "accessAuthority", "contentType", "navigation", "serviceProvider"};

    /** contentId -> service (contentUrl made absolute) */
    public final Map<String, JsonObject> services = new LinkedHashMap<>();
    /** the comments, newest last; each {evaluateId, serviceId, userId, nickname, content, createTime, parentId, ...} */
    public final List<JsonObject> comments = new ArrayList<>();
    /** userid -> favourites, newest last: {serviceId, areaId} */
    public final Map<String, List<JsonObject>> favourites = new LinkedHashMap<>();
    private final JsonObject seed = BackendServer.seed("services.json");
    private final String base;
    private int nextCommentId = 10001;

    private ServiceApi(String base) {
        this.base = base;
        for (JsonElement e : seed.getAsJsonArray("services")) {
            JsonObject service = e.getAsJsonObject();
            absolute(service, "contentUrl");
            services.put(service.get("contentId").getAsString(), service);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            comments.add(e.getAsJsonObject());
        }
    }

    /**
     * @param base the server's own address (http://127.0.0.1:port/): links in the data are relative to it
     */
    static void register(BackendServer server, String base) {
        ServiceApi api = new ServiceApi(base);
        server.services = api;
        // 模块页里的服务链接也以本服务器为准
        for (Map.Entry<String, JsonElement> page : server.store.data.getAsJsonObject("pages").entrySet()) {
            api.absoluteAll(page.getValue().getAsJsonArray());
        }
        // 分组的服务：目录里的分组，或模块页里该分组所含的服务
        server.on("mobile-service", "CW0102", call -> {
            String groupId = call.str("groupId");
            JsonArray ids = api.seed.getAsJsonObject("groups").getAsJsonArray(groupId);
            if (ids != null) {
                JsonArray body = new JsonArray();
                for (JsonElement id : ids) {
                    body.add(api.group(api.services.get(id.getAsString())));
                }
                return body;
            }
            JsonObject group = search(server.store.data.getAsJsonObject("pages"),
                    o -> o.has("contentId") && o.get("contentId").getAsString().equals(groupId));
            return group == null || !group.has("contents") ? new JsonArray() : group.get("contents");
        });
        // 更多服务：该栏目的目录 (depth 2) 及其分类 (depth 3) 和各分类下本城市的服务
        server.on("mobile-service", "CW0201", call -> {
            JsonArray body = new JsonArray();
            for (JsonObject catalog : api.catalogs(call.str("positionCode"))) {
                body.add(api.moreCatalog(catalog, null));
                for (JsonObject category : api.children(catalog)) {
                    body.add(api.moreCatalog(category, call.str("cityCode")));
                }
            }
            return body;
        });
        // 栏目广告：按分辨率取图
        server.on("mobile-operation", "CW0201", call -> {
            JsonArray body = new JsonArray();
            for (JsonElement e : api.seed.getAsJsonArray("ads")) {
                JsonObject ad = e.getAsJsonObject();
                if (ad.get("positionId").getAsString().equals(call.str("positionId"))) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[] {"adId", "adTitle", "adName"}) {
                        item.add(key, ad.get(key));
                    }
                    item.addProperty("adUrl", base + ad.get("adUrl").getAsString());
                    item.addProperty("imgUrl", ad.get("imgUrl").getAsString() + "_" + call.num("resolution", 0) + ".jpg");
                    body.add(item);
                }
            }
            return body;
        });
        server.on("search", "CW0401", call -> {
            JsonArray body = new JsonArray();
            for (JsonElement id : api.seed.getAsJsonArray("recommend")) {
                JsonObject service = api.services.get(id.getAsString());
                if (inArea(service, call.str("areaCode"))) {
                    body.add(info(service));
                }
            }
            return body;
        });
        // 按名称、说明或提供者查找本城市的服务
        server.on("search", "CW0402", call -> {
            String text = call.str("searchInfo");
            JsonArray body = new JsonArray();
            for (JsonObject service : api.services.values()) {
                boolean found = false;
                for (String key : new String[] {"contentName", "contentDesc", "serviceProvider"}) {
                    found |= service.get(key).getAsString().contains(text);
                }
                if (found && inArea(service, call.str("areaCode"))) {
                    body.add(info(service));
                }
            }
            return body;
        });
        // 全部服务目录 (首页 "1" 为所有栏目)
        server.on("csp", "CW0103", call -> {
            JsonArray body = new JsonArray();
            String position = call.str("positionCode");
            for (JsonObject catalog : api.catalogs("1".equals(position) ? null : position)) {
                JsonObject item = new JsonObject();
                item.add("catalog_id", catalog.get("catalogId"));
                item.add("catalog_name", catalog.get("catalogName"));
                JsonArray categories = new JsonArray();
                for (JsonObject category : api.children(catalog)) {
                    JsonObject list = new JsonObject();
                    list.add("catalog_id", category.get("catalogId"));
                    list.add("catalog_name", category.get("catalogName"));
                    JsonArray groups = new JsonArray();
                    for (JsonObject service : api.servicesOf(category, call.str("areaId"))) {
                        groups.add(api.group(service));
                    }
                    list.add("resultList", groups);
                    categories.add(list);
                }
                item.add("resultList", categories);
                body.add(item);
            }
            return body;
        });
        // 评价列表：一级评价按时间倒序，pageIndex 为条数偏移；每条带其回复
        server.on("csp", "CW0301", call -> {
            List<JsonObject> roots = new ArrayList<>();
            for (JsonObject comment : api.comments) {
                if (comment.get("serviceId").getAsString().equals(call.str("serviceId"))
                        && "0".equals(comment.get("parentId").getAsString())) {
                    roots.add(0, comment);
                }
            }
            JsonArray body = new JsonArray();
            for (JsonObject page : BackendServer.slice(roots, call.num("pageIndex", 0), call.num("pageSize", 20))) {
                JsonObject root = page.deepCopy();
                List<JsonObject> children = new ArrayList<>();
                for (JsonObject comment : api.comments) {
                    if (comment.get("parentId").getAsString().equals(root.get("evaluateId").getAsString())) {
                        children.add(comment);
                    }
                }
                JsonArray childList = new JsonArray();
                BackendServer.slice(children, call.num("pageIndex2", 0), call.num("pageSize2", Integer.MAX_VALUE))
                        .forEach(childList::add);
                root.add("childList", childList);
                body.add(root);
            }
            return body;
        });
        // 发表评价或回复
        server.on("csp", "CW0302", call -> {
            JsonObject user = call.user();
            if (call.str("content").trim().isEmpty() || !api.services.containsKey(call.str("serviceId"))) {
                throw new BackendServer.Refusal("300201", "评价内容或服务不存在");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("evaluateId", Integer.toString(api.nextCommentId++));
            comment.addProperty("userId", user.get("userid").getAsString());
            for (String key : new String[] {"serviceId", "nickname", "content", "parentId", "level", "toUserId",
                    "toNickname", "cityCode"}) {
                comment.addProperty(key, call.str(key));
            }
            comment.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            api.comments.add(comment);
            JsonObject body = new JsonObject();
            body.add("evaluateId", comment.get("evaluateId"));
            return body;
        });
        // 删除评价 (连同其回复)
        server.on("csp", "CW0303", call -> {
            String id = call.str("evaluateId");
            if (!api.comments.removeIf(c -> c.get("evaluateId").getAsString().equals(id))) {
                throw new BackendServer.Refusal("300301", "评价不存在");
            }
            api.comments.removeIf(c -> c.get("parentId").getAsString().equals(id));
            return null;
        });
        server.on("csp", "CW0601", call -> {
            JsonObject user = call.user();
            String serviceId = call.str("serviceid");
            if (!api.services.containsKey(serviceId)) {
                throw new BackendServer.Refusal("300601", "服务不存在");
            }
            if (api.favourite(user, serviceId) == null) {
                JsonObject favourite = new JsonObject();
                favourite.addProperty("serviceId", serviceId);
                favourite.addProperty("areaId", call.str("areaid"));
                api.favourites.computeIfAbsent(user.get("userid").getAsString(), k -> new ArrayList<>()).add(favourite);
            }
            return "SUCCESS";
        });
        // 取消收藏：serviceid 可为逗号分隔的多项
        server.on("csp", "CW0602", call -> {
            JsonObject user = call.user();
            for (String serviceId : call.str("serviceid").split(",")) {
                JsonObject favourite = api.favourite(user, serviceId);
                if (favourite == null) {
                    throw new BackendServer.Refusal("300602", "未收藏该服务");
                }
                api.favourites.get(user.get("userid").getAsString()).remove(favourite);
            }
            return "SUCCESS";
        });
        // 收藏列表：本城市的收藏，新的在前，PAGE_NO 从 0 起
        server.on("csp", "CW0603", call -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject favourite : api.favourites.getOrDefault(call.user().get("userid").getAsString(),
                    new ArrayList<>())) {
                if (favourite.get("areaId").getAsString().equals(call.str("areaid"))) {
                    list.add(0, api.services.get(favourite.get("serviceId").getAsString()));
                }
            }
            int size = Math.max(1, call.num("PAGE_SIZE", 15));
            int pageNo = call.num("PAGE_NO", 0);
            JsonArray resultList = new JsonArray();
            for (JsonObject service : BackendServer.slice(list, pageNo * size, size)) {
                resultList.add(info(service));
            }
            JsonObject body = new JsonObject();
            body.addProperty("pageSize", size);
            body.addProperty("pageNo", pageNo);
            body.addProperty("totalPage", (list.size() + size - 1) / size);
            body.addProperty("totalRecord", list.size());
            body.add("resultList", resultList);
            return body;
        });
        server.on("csp", "CW0604", call -> api.favourite(call.user(), call.str("serviceid")) == null ? "0" : "1");
        server.on("interfaceTest/service", "CW0141", call -> {
            JsonArray body = new JsonArray();
            for (JsonElement e : api.seed.getAsJsonArray("apps")) {
                JsonObject app = e.getAsJsonObject().deepCopy();
                api.absolute(app, "url");
                body.add(app);
            }
            return body;
        });
        // 服务、广告、应用、资讯、通知与商品的网页：路径所指条目的标题和正文
        server.raw("/page/", (exchange, request) -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            JsonObject item = search(api.seed, o -> api.linksTo(o, path));
            item = item != null ? item : search(server.store.data, o -> api.linksTo(o, path));
            String title = item == null ? base + path : first(item, "contentName", "name", "title", "adTitle");
            String text = item == null ? "" : first(item, "content", "summary", "contentDesc");
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                    + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
            BackendServer.answer(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The first object in the data, depth first, that the test accepts, or null */
    private static JsonObject search(JsonElement e, Predicate<JsonObject> test) {
        if (e.isJsonObject() && test.test(e.getAsJsonObject())) {
            return e.getAsJsonObject();
        }
        Iterable<JsonElement> children = e.isJsonArray() ? e.getAsJsonArray()
                : e.isJsonObject() ? e.getAsJsonObject().asMap().values() : new JsonArray();
        for (JsonElement child : children) {
            JsonObject found = search(child, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a value of the item is the path, relative or absolute */
    private boolean linksTo(JsonObject item, String path) {
        for (JsonElement value : item.asMap().values()) {
            if (value.isJsonPrimitive() && (value.getAsString().equals(path) || value.getAsString().equals(base + path))) {
                return true;
            }
        }
        return false;
    }

    /** The first of the keys the item has, or "" */
    private static String first(JsonObject item, String... keys) {
        for (String key : keys) {
            if (item.has(key) && item.get(key).isJsonPrimitive()) {
                return item.get(key).getAsString();
            }
        }
        return "";
    }

    private void absolute(JsonObject item, String key) {
        if (item.has(key)) {
            item.addProperty(key, BackendServer.absolute(base, item.get(key).getAsString()));
        }
    }

    private void absoluteAll(JsonArray groups) {
        for (JsonElement e : groups) {
            absolute(e.getAsJsonObject(), "contentUrl");
            if (e.getAsJsonObject().has("contents") && e.getAsJsonObject().get("contents").isJsonArray()) {
                absoluteAll(e.getAsJsonObject().getAsJsonArray("contents"));
            }
        }
    }

    /** depth-2 catalogues of a tab (all of them when position is null) */
    private List<JsonObject> catalogs(String position) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("catalogs")) {
            JsonObject catalog = e.getAsJsonObject();
            if (catalog.has("positionCode") && (position == null || catalog.get("positionCode").getAsString().equals(position))) {
                list.add(catalog);
            }
        }
        return list;
    }

    private List<JsonObject> children(JsonObject catalog) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("catalogs")) {
            if (e.getAsJsonObject().get("fatherId").equals(catalog.get("catalogId"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private List<JsonObject> servicesOf(JsonObject category, String areaId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject service : services.values()) {
            if (service.get("catalogId").equals(category.get("catalogId")) && inArea(service, areaId)) {
                list.add(service);
            }
        }
        return list;
    }

    /** a catalogue entry of CW0201; with its services when areaId is given */
    private JsonObject moreCatalog(JsonObject catalog, String areaId) {
        JsonObject item = new JsonObject();
        for (String key : new String[] {"fatherId", "catalogId", "catalogName", "catalogDes", "order", "depth"}) {
            item.add(key, catalog.get(key));
        }
        JsonArray list = new JsonArray();
        if (areaId != null) {
            for (JsonObject service : servicesOf(catalog, areaId)) {
                JsonObject info = info(service);
                info.add("catalogId", catalog.get("catalogId"));
                list.add(info);
            }
        }
        item.add("services", list);
        return item;
    }

    /** a service as a GroupResponse (a tile) */
    private JsonObject group(JsonObject service) {
        JsonObject item = new JsonObject();
        for (String key : GROUP_FIELDS) {
            item.add(key, service.get(key));
        }
        item.addProperty("isGroup", "01");
        item.addProperty("contentOrder", service.get("contentId").getAsString());
        return item;
    }

    /** a service as a ServiceInfo / MoreServiceItem / collectionItem */
    private static JsonObject info(JsonObject service) {
        JsonObject item = new JsonObject();
        item.add("serviceId", service.get("contentId"));
        item.add("serviceName", service.get("contentName"));
        item.add("serviceDescription", service.get("contentDesc"));
        item.add("serviceProvider", service.get("serviceProvider"));
        item.add("serviceImage", service.get("contentImage"));
        item.add("serviceUrl", service.get("contentUrl"));
        item.add("accessAuthority", new JsonPrimitive(service.get("accessAuthority").getAsString()));
        item.add("navigation", service.get("navigation"));
        return item;
    }

    private static boolean inArea(JsonObject service, String areaId) {
        if (!service.has("areas")) {
            return true;
        }
        for (JsonElement area : service.getAsJsonArray("areas")) {
            if (area.getAsString().equals(areaId)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject favourite(JsonObject user, String serviceId) {
        for (JsonObject favourite : favourites.getOrDefault(user.get("userid").getAsString(), new ArrayList<>())) {
            if (favourite.get("serviceId").getAsString().equals(serviceId)) {
                return favourite;
            }
        }
        return null;
    }
}
