/*
 * Part of the backend stand-in (see BackendServer): citizen voice. News channels and their articles with comments and
 * replies (voice/), question channels (the question types), questions with the organisation's and users' answers,
 * their replies and accepted answers, uploaded question photos, city areas and app ids (question/), and each user's
 * (or device's) choice of channels. Seeded from voice.json and kept in the store under "voice" (uploaded photos
 * under "photos", path -> Base64 JPEG, served back under image/).
 * The user is the one whose access ticket the body carries (token / TOKEN); a few calls name the user directly.
 * A reply to another user is also kept with the push messages (see notify).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class VoiceApi {

    /** The question channel that holds every question of the city */
    static final String ALL_QUESTIONS = "55555";

    private final JsonObject voice;
    /** The server's own address: article pages and pictures are kept relative to it */
    private final String base;
    private int nextId = 1000;

    private VoiceApi(JsonObject voice, String base) {
        this.voice = voice;
        this.base = base;
    }

    static void register(BackendServer server, String base) {
        JsonObject voice = BackendServer.seed("voice.json");
        server.store.data.add("voice", voice);
        VoiceApi api = new VoiceApi(voice, base);

        // 文章列表：栏目下指定业务类型的文章，置顶在前、新的在前，pageIndex 为条目偏移
        server.on("voice", "CW1006", call -> api.page(api.articles(call.str("channelname"), call.str("businesstype")),
                call.num("pageIndex", 0), call.num("pageSize", 20)));
        // 文章列表（新）：普通与图集文章一页，businesstype 含 1 时另附推荐文章
        server.on("voice", "CW1015", call -> {
            String channel = call.str("channelname");
            JsonObject body = new JsonObject();
            body.add("nomal", api.page(api.articles(channel, "0,3"), call.num("pageIndex", 0), call.num("pageSize", 20)));
            boolean withRecommend = call.str("businesstype").contains("1");
            body.add("recommend", withRecommend ? api.page(api.articles(channel, "1"), 0, call.num("recommendSize", 3))
                    : new JsonArray());
            return body;
        });
        // 文章详情、图集详情
        server.on("voice", "CW1008", call -> {
            JsonObject article = api.article(call.str("articleId"));
            JsonObject body = new JsonObject();
            for (String key : new String[] {"name", "summary", "source", "publishdate", "content"}) {
                body.add(key, article.get(key));
            }
            body.addProperty("imgUrl", api.absolute(article.get("imgUrl").getAsString()));
            body.addProperty("pubPath", api.absolute(article.get("pubPath").getAsString()));
            body.addProperty("commentCount", Integer.toString(api.commentCount(article)));
            return body;
        });
        server.on("voice", "CW1009", call -> {
            JsonObject article = api.article(call.str("articleId"));
            JsonObject body = new JsonObject();
            body.add("articleName", article.get("name"));
            body.add("summary", article.get("summary"));
            body.addProperty("pubPath", api.absolute(article.get("pubPath").getAsString()));
            body.addProperty("commentCount", Integer.toString(api.commentCount(article)));
            JsonArray images = new JsonArray();
            if (article.has("images")) {
                for (JsonElement e : article.getAsJsonArray("images")) {
                    JsonObject image = e.getAsJsonObject().deepCopy();
                    image.addProperty("imgUrl", api.absolute(image.get("imgUrl").getAsString()));
                    images.add(image);
                }
            }
            body.add("articleImagesVos", images);
            return body;
        });
        // 评论列表：pageIndex/pageSize 为评论偏移与条数，pageIndex2/pageSize2 为每条评论下的回复；sortType 1 新的在前，2 回复多的在前
        server.on("voice", "CW1002", call -> {
            List<JsonObject> roots = new ArrayList<>();
            for (JsonElement e : voice.getAsJsonArray("comments")) {
                if (e.getAsJsonObject().get("articleId").getAsString().equals(call.str("articleId"))) {
                    roots.add(e.getAsJsonObject());
                }
            }
            roots.sort(Comparator.comparing((JsonObject c) -> c.get("createTime").getAsString()).reversed());
            if ("2".equals(call.str("sortType"))) {
                roots.sort(Comparator.comparing((JsonObject c) -> c.getAsJsonArray("childList").size()).reversed());
            }
            int from = call.num("pageIndex2", 0);
            int size = call.num("pageSize2", Integer.MAX_VALUE);
            JsonArray body = new JsonArray();
            for (JsonObject root : BackendServer.slice(roots, call.num("pageIndex", 0), call.num("pageSize", 10))) {
                JsonObject copy = root.deepCopy();
                List<JsonObject> children = new ArrayList<>();
                root.getAsJsonArray("childList").forEach(c -> children.add(c.getAsJsonObject()));
                JsonArray childList = new JsonArray();
                BackendServer.slice(children, from, size).forEach(childList::add);
                copy.add("childList", childList);
                body.add(copy);
            }
            return body;
        });
        // 发表评论：parentId 为 0 时是新评论，否则是该评论下的回复（回复给 toUserId）
        server.on("voice", "CW1001", call -> {
            JsonObject user = call.user(call.str("token"));
            String content = call.str("content").trim();
            if (content.isEmpty()) {
                throw new BackendServer.Refusal("900001", "评论内容不能为空");
            }
            JsonObject article = api.article(call.str("articleId"));
            JsonObject comment = new JsonObject();
            comment.addProperty("id", api.newId());
            comment.add("articleId", article.get("id"));
            comment.addProperty("content", content);
            comment.addProperty("createTime", now());
            String parentId = call.str("parentId");
            if (parentId.isEmpty() || "0".equals(parentId)) {
                comment.addProperty("userId", id(user));
                comment.addProperty("nickname", nickname(user, call.str("nickname")));
                comment.add("childList", new JsonArray());
                voice.getAsJsonArray("comments").add(comment);
            } else {
                JsonObject root = api.comment(parentId);
                String toUserId = call.str("toUserId").isEmpty() ? root.get("userId").getAsString() : call.str("toUserId");
                String toNickname = call.str("toUserId").isEmpty() ? root.get("nickname").getAsString() : call.str("toNickname");
                comment.add("commentUser", person(id(user), nickname(user, call.str("nickname"))));
                comment.add("toCommentUser", person(toUserId, toNickname));
                comment.addProperty("isRootReply", call.str("isRootReply"));
                root.getAsJsonArray("childList").add(comment);
                api.notify(server, "4", toUserId, comment.getAsJsonObject("commentUser"), article.get("name").getAsString(),
                        content, article.get("id").getAsString(), root.get("id").getAsString());
            }
            JsonObject body = new JsonObject();
            body.addProperty("result", "success");
            body.add("commentId", comment.get("id"));
            return body;
        });
        // 删除评论或回复
        server.on("voice", "CW1007", call -> {
            String id = call.str("id");
            JsonArray comments = voice.getAsJsonArray("comments");
            for (int i = 0; i < comments.size(); i++) {
                JsonObject root = comments.get(i).getAsJsonObject();
                if (root.get("id").getAsString().equals(id)) {
                    comments.remove(i);
                    return "success";
                }
                if (removeById(root.getAsJsonArray("childList"), "id", id)) {
                    return "success";
                }
            }
            throw new BackendServer.Refusal("900001", "评论不存在");
        });
        // 资讯栏目：城市的全部栏目，用户（或设备）选定的栏目，保存选定
        server.on("voice", "CW1012", call -> api.channels("newsChannels", city(call.str("channelname"))));
        server.on("voice", "CW1013", call -> api.chosen("newsChannels", city(call.str("channelname")),
                call.str("userId"), call.str("deviceCode")));
        server.on("voice", "CW1014", call -> api.choose("newsChannels", call.str("areaId"), call.str("userId"),
                call.str("deviceCode"), call.str("channels")));
        // 问答栏目（即问题类型）
        server.on("question", "CW0042", call -> api.channels("questionChannels", call.str("CITY_CODE")));
        server.on("question", "CW0039", call -> api.chosen("questionChannels", call.str("CITY_CODE"),
                call.str("USER_ID"), call.str("DEVICE_CODE")));
        server.on("question", "CW0040", call -> api.choose("questionChannels", call.str("CITY_CODE"),
                call.str("USER_ID"), call.str("DEVICE_CODE"), call.str("CHANNELS")));
        // 问题列表：城市的，栏目下的，我的
        server.on("question", "CW0020", call -> api.questionPage(call, call.str("CITY_CODE"), null, null));
        server.on("question", "CW0041", call -> api.questionPage(call, call.str("CITY_CODE"),
                ALL_QUESTIONS.equals(call.str("CHANNEL_ID")) ? null : call.str("CHANNEL_ID"), null));
        server.on("question", "CW0024", call -> api.questionPage(call, null, null, id(call.user(call.str("TOKEN")))));
        // 问题与组织的回答
        server.on("question", "CW0021", call -> {
            JsonObject question = api.question(call.str("EVENT_ID"));
            JsonObject body = new JsonObject();
            body.add("user_id", question.get("user_id"));
            body.add("name", question.get("user_name"));
            for (String key : new String[] {"title", "content", "address", "create_time", "image_url", "node_name"}) {
                body.add(key, question.get(key));
            }
            body.addProperty("comment_num", question.getAsJsonArray("answers").size());
            JsonArray org = new JsonArray();
            for (JsonObject answer : answers(question, true)) {
                org.add(answer.deepCopy());
            }
            body.add("govCommentList", org);
            return body;
        });
        // 用户的回答及其回复：采纳的在前（后采纳的在前），其余新的在前
        server.on("question", "CW0023", call -> {
            List<JsonObject> answers = answers(api.question(call.str("EVENT_ID")), false);
            answers.sort(Comparator.comparing((JsonObject a) -> a.get("create_time").getAsString()).reversed());
            answers.sort(Comparator.comparing((JsonObject a) -> a.get("top_time").getAsString()).reversed());
            int size = Math.max(1, call.num("PAGE_SIZE", 20));
            JsonArray list = new JsonArray();
            for (JsonObject answer : BackendServer.slice(answers, (Math.max(1, call.num("PAGE_NO", 1)) - 1) * size, size)) {
                list.add(answer.deepCopy());
            }
            JsonObject body = new JsonObject();
            body.addProperty("totalPage", (answers.size() + size - 1) / size);
            body.add("resultList", list);
            return body;
        });
        // 回答问题：未审核的问题不能回答
        server.on("question", "CW0006", call -> {
            JsonObject user = call.user(call.str("TOKEN"));
            JsonObject question = api.question(call.str("EVENT_ID"));
            if (question.get("status").getAsInt() == 0) {
                throw new BackendServer.Refusal("900001", "问题还未被审核，不能回复哦");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("comment_id", api.newId());
            answer.addProperty("user_id", id(user));
            answer.addProperty("user_name", nickname(user, ""));
            answer.addProperty("user_type", 0);
            answer.addProperty("answer_content", content(call, "ANSWER_CONTENT"));
            answer.addProperty("create_time", now());
            answer.addProperty("is_accept", 0);
            answer.addProperty("top_time", "");
            answer.addProperty("parent_id", "0");
            answer.add("comment", new JsonArray());
            question.getAsJsonArray("answers").add(answer);
            JsonObject body = new JsonObject();
            body.add("epals_reply_id", answer.get("comment_id"));
            return body;
        });
        // 回复某条回答或其下的回复（COMMENT_ID 为该回答）
        server.on("question", "CW0031", call -> {
            JsonObject question = api.question(call.str("EVENT_ID"));
            JsonObject answer = api.topAnswer(question, call.str("COMMENT_ID"));
            JsonObject reply = new JsonObject();
            reply.addProperty("comment_id", api.newId());
            // 回复里 comment_user 是回复人，user 是被回复的人（详情页即如此读）
            reply.addProperty("comment_user_id", call.str("USER_ID"));
            reply.addProperty("comment_username", call.str("USER_NAME"));
            reply.addProperty("user_id", call.str("COMMENT_USERID"));
            reply.addProperty("user_name", call.str("COMMENT_USERNAME"));
            reply.addProperty("answer_content", content(call, "ANSWER_CONTENT"));
            reply.addProperty("create_time", now());
            reply.add("parent_id", answer.get("comment_id"));
            answer.getAsJsonArray("comment").add(reply);
            api.notify(server, "3", call.str("COMMENT_USERID"), person(call.str("USER_ID"), call.str("USER_NAME")),
                    question.get("title").getAsString(), reply.get("answer_content").getAsString(),
                    question.get("event_id").getAsString(), answer.get("comment_id").getAsString());
            JsonObject body = new JsonObject();
            body.add("comment_id", reply.get("comment_id"));
            return body;
        });
        // 删除回答（ISPARENT 0）或回复（ISPARENT 1）
        server.on("question", "CW0030", call -> {
            String id = call.str("COMMENT_ID");
            for (JsonElement q : voice.getAsJsonArray("questions")) {
                JsonArray answers = q.getAsJsonObject().getAsJsonArray("answers");
                if ("0".equals(call.str("ISPARENT")) && removeById(answers, "comment_id", id)) {
                    return null;
                }
                for (JsonElement a : answers) {
                    if ("1".equals(call.str("ISPARENT"))
                            && removeById(a.getAsJsonObject().getAsJsonArray("comment"), "comment_id", id)) {
                        return null;
                    }
                }
            }
            throw new BackendServer.Refusal("900001", "回答不存在");
        });
        // 采纳用户的回答：每个问题至多采纳 3 条，采纳后问题为已解决
        server.on("question", "CW0028", call -> {
            JsonObject question = api.question(call.str("EVENT_ID"));
            JsonObject answer = api.topAnswer(question, call.str("COMMENT_ID"));
            if (answer.get("user_type").getAsInt() != 0 || answer.get("is_accept").getAsInt() == 1) {
                throw new BackendServer.Refusal("900001", "该回答不能采纳");
            }
            int accepted = 0;
            for (JsonObject a : answers(question, false)) {
                accepted += a.get("is_accept").getAsInt();
            }
            if (accepted >= 3) {
                throw new BackendServer.Refusal("900001", "最多只能采纳3个回答");
            }
            answer.addProperty("is_accept", 1);
            answer.addProperty("top_time", now());
            question.addProperty("status", 8);
            question.addProperty("node_name", "已解决");
            return null;
        });
        // 上传问题图片，返回图片的相对路径（在 image/ 下取回）
        server.on("question", "CW0003", call -> {
            byte[] jpeg;
            try {
                jpeg = Base64.getMimeDecoder().decode(call.str("IMG_STR"));
            } catch (IllegalArgumentException e) {
                jpeg = new byte[0];
            }
            if (jpeg.length == 0) {
                throw new BackendServer.Refusal("900001", "图片为空");
            }
            String path = "voice/" + api.newId() + ".jpg";
            voice.getAsJsonObject("photos").addProperty(path, Base64.getEncoder().encodeToString(jpeg));
            return path;
        });
        server.raw("/image/voice/", (exchange, request) -> {
            JsonElement jpeg = voice.getAsJsonObject("photos").get(exchange.getRequestURI().getPath().substring("/image/".length()));
            BackendServer.answer(exchange, 200, "image/jpeg", jpeg == null ? ShellApi.image(exchange.getRequestURI().getPath())
                    : Base64.getDecoder().decode(jpeg.getAsString()));
        });
        // 发表问题：地区编码定城市，新问题待审核
        server.on("question", "CW0002", call -> {
            JsonObject user = call.user(call.str("TOKEN"));
            String content = content(call, "CONTENT");
            String cityCode = null;
            for (Map.Entry<String, JsonElement> city : voice.getAsJsonObject("areas").entrySet()) {
                for (JsonElement area : city.getValue().getAsJsonArray()) {
                    if (area.getAsJsonObject().get("areacode").getAsString().equals(call.str("AREA_CODE"))) {
                        cityCode = city.getKey();
                    }
                }
            }
            if (cityCode == null || call.str("TYPE_ID").isEmpty()) {
                throw new BackendServer.Refusal("900001", "请选择区域和问题类型");
            }
            JsonObject question = new JsonObject();
            question.addProperty("event_id", api.newId());
            question.addProperty("city_code", cityCode);
            question.addProperty("user_id", id(user));
            question.addProperty("user_name", nickname(user, ""));
            question.addProperty("user_photo", "");
            question.addProperty("title", call.str("TITLE"));
            question.addProperty("content", content);
            question.addProperty("create_time", now());
            question.addProperty("image_url", call.str("IMAGE_URL").isEmpty() ? "null" : call.str("IMAGE_URL"));
            question.addProperty("status", 0);
            question.addProperty("node_name", "待审核");
            question.addProperty("address", call.str("ADDRESS"));
            question.addProperty("area_code", call.str("AREA_CODE"));
            question.addProperty("type_id", call.str("TYPE_ID"));
            question.addProperty("x", call.str("X"));
            question.addProperty("y", call.str("Y"));
            question.addProperty("source", call.str("SOURCE"));
            question.addProperty("is_netReply", 0);
            question.addProperty("is_top", 0);
            question.add("answers", new JsonArray());
            voice.getAsJsonArray("questions").add(question);
            JsonObject body = new JsonObject();
            body.add("event_id", question.get("event_id"));
            return body;
        });
        // 各城市的应用编号、地区、问题类型
        server.on("question", "CW0029", call -> voice.get("appHeads"));
        server.on("question", "CW0032", call -> cityList(voice.getAsJsonObject("areas"), call.str("CITY_CODE")));
        server.on("question", "CW0037", call -> cityList(voice.getAsJsonObject("questionTypes"), call.str("CITY_CODE")));
    }

    /**
     * A reply to a user (msgType 3 on a question, 4 on an article comment) kept with the push messages (push CW0105)
     * for the push service to deliver; its obligate names the question or article and the answer or comment replied under.
     */
    void notify(BackendServer server, String type, String toUserId, JsonObject sender, String event, String content,
            String eventId, String parentId) {
        JsonArray messages = server.store.data.getAsJsonArray("pushMessages");
        if (messages == null || toUserId.isEmpty() || toUserId.equals(sender.get("userId").getAsString())) {
            return;
        }
        JsonObject obligate = new JsonObject();
        obligate.addProperty("event", event);
        obligate.addProperty("comment", content);
        obligate.addProperty("eventId", eventId);
        obligate.addProperty("parentId", parentId);
        JsonObject message = new JsonObject();
        message.addProperty("id", "v" + newId());
        message.addProperty("msgType", type);
        message.addProperty("title", event);
        message.addProperty("msg", content);
        message.add("msgSender", sender.get("nickname"));
        message.add("senderId", sender.get("userId"));
        message.addProperty("url", "");
        message.addProperty("icon", "");
        message.addProperty("isbroadcast", "0");
        message.addProperty("isTaskbar", "0");
        message.addProperty("createTime", now());
        message.addProperty("userId", toUserId);
        message.add("obligate", obligate);
        messages.add(message);
    }

    /** Articles of the channel whose first business type is one of types ("" = any), top ones first, then newest. */
    List<JsonObject> articles(String channelName, String types) {
        List<String> wanted = types.isEmpty() ? null : List.of(types.split(","));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : voice.getAsJsonArray("articles")) {
            JsonObject article = e.getAsJsonObject();
            String type = article.get("businesstype").getAsString().split(",")[0];
            if (article.get("channelname").getAsString().equals(channelName) && (wanted == null || wanted.contains(type))) {
                list.add(article);
            }
        }
        list.sort(Comparator.comparing((JsonObject a) -> a.get("publishdate").getAsString()).reversed());
        list.sort(Comparator.comparing((JsonObject a) -> a.has("isTop") ? a.get("isTop").getAsString() : "0").reversed());
        return list;
    }

    /** One page (by item offset) of articles as the list shows them: with their comment count, without the body. */
    JsonArray page(List<JsonObject> articles, int offset, int size) {
        JsonArray body = new JsonArray();
        for (JsonObject article : BackendServer.slice(articles, offset, size)) {
            JsonObject item = article.deepCopy();
            item.remove("content");
            item.remove("images");
            item.addProperty("imgUrl", absolute(article.get("imgUrl").getAsString()));
            item.addProperty("pubPath", absolute(article.get("pubPath").getAsString()));
            item.addProperty("commentCount", Integer.toString(commentCount(article)));
            body.add(item);
        }
        return body;
    }

    /** Relative paths (comma-joined) made absolute on the server's address */
    String absolute(String paths) {
        StringBuilder sb = new StringBuilder();
        for (String path : paths.split(",", -1)) {
            sb.append(sb.length() > 0 ? "," : "").append(BackendServer.absolute(base, path));
        }
        return sb.toString();
    }

    int commentCount(JsonObject article) {
        int count = 0;
        for (JsonElement e : voice.getAsJsonArray("comments")) {
            JsonObject root = e.getAsJsonObject();
            if (root.get("articleId").getAsString().equals(article.get("id").getAsString())) {
                count += 1 + root.getAsJsonArray("childList").size();
            }
        }
        return count;
    }

    JsonObject article(String id) throws BackendServer.Refusal {
        return find(voice.getAsJsonArray("articles"), "id", id, "文章不存在");
    }

    JsonObject comment(String id) throws BackendServer.Refusal {
        return find(voice.getAsJsonArray("comments"), "id", id, "评论不存在");
    }

    JsonObject question(String eventId) throws BackendServer.Refusal {
        return find(voice.getAsJsonArray("questions"), "event_id", eventId, "问题不存在");
    }

    JsonObject topAnswer(JsonObject question, String commentId) throws BackendServer.Refusal {
        return find(question.getAsJsonArray("answers"), "comment_id", commentId, "回答不存在");
    }

    /** The organisation's answers (user_type 1 admin, 2 government) or the users' (0) of a question. */
    static List<JsonObject> answers(JsonObject question, boolean org) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : question.getAsJsonArray("answers")) {
            if ((e.getAsJsonObject().get("user_type").getAsInt() != 0) == org) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** A page (PAGE_NO from 1) of questions of a city, a channel (question type) or a user, newest first, top ones first. */
    JsonObject questionPage(BackendServer.Call call, String cityCode, String typeId, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : voice.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            if ((cityCode == null || q.get("city_code").getAsString().equals(cityCode))
                    && (typeId == null || q.get("type_id").getAsString().equals(typeId))
                    && (userId == null || q.get("user_id").getAsString().equals(userId))) {
                list.add(q);
            }
        }
        list.sort(Comparator.comparing((JsonObject q) -> q.get("create_time").getAsString()).reversed());
        list.sort(Comparator.comparing((JsonObject q) -> q.get("is_top").getAsInt()).reversed());
        int size = Math.max(1, call.num("PAGE_SIZE", 20));
        JsonArray items = new JsonArray();
        for (JsonObject q : BackendServer.slice(list, (Math.max(1, call.num("PAGE_NO", 1)) - 1) * size, size)) {
            JsonObject item = new JsonObject();
            for (String key : new String[] {"event_id", "user_id", "user_name", "user_photo", "content", "create_time",
                    "image_url", "status", "address", "is_netReply", "is_top", "title"}) {
                item.add(key, q.get(key));
            }
            item.addProperty("comment_num", Integer.toString(q.getAsJsonArray("answers").size()));
            JsonObject first = firstAnswer(q);
            JsonArray comment = new JsonArray();
            if (first != null) {
                JsonObject c = new JsonObject();
                for (String key : new String[] {"user_type", "user_name", "answer_content", "is_accept", "user_id"}) {
                    c.add(key, first.get(key));
                }
                comment.add(c);
            }
            item.add("comment", comment);
            items.add(item);
        }
        JsonObject body = new JsonObject();
        body.addProperty("totalPage", (list.size() + size - 1) / size);
        body.addProperty("totalRecord", list.size());
        body.add("resultList", items);
        return body;
    }

    /** The answer a list row shows: an accepted one, else the organisation's, else the newest. */
    static JsonObject firstAnswer(JsonObject question) {
        JsonObject first = null;
        int rank = -1;
        for (JsonElement e : question.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            int r = a.get("is_accept").getAsInt() == 1 ? 2 : a.get("user_type").getAsInt() != 0 ? 1 : 0;
            if (r > rank || (r == rank && a.get("create_time").getAsString().compareTo(first.get("create_time").getAsString()) > 0)) {
                first = a;
                rank = r;
            }
        }
        return first;
    }

    /** The channels of a city, as ChannelItem. */
    JsonArray channels(String kind, String cityCode) {
        JsonObject byCity = voice.getAsJsonObject(kind);
        return byCity.has(cityCode) ? byCity.getAsJsonArray(cityCode).deepCopy() : new JsonArray();
    }

    /** The channels the user (or, signed out, the device) chose, in the chosen order; else those marked selected. */
    JsonArray chosen(String kind, String cityCode, String userId, String deviceCode) {
        JsonArray all = channels(kind, cityCode);
        JsonObject choices = voice.getAsJsonObject("choices");
        String key = kind + "|" + cityCode + "|" + (userId.isEmpty() ? "device:" + deviceCode : "user:" + userId);
        JsonArray body = new JsonArray();
        if (choices.has(key)) {
            for (String id : choices.get(key).getAsString().split(",")) {
                for (JsonElement c : all) {
                    if (c.getAsJsonObject().get("channelId").getAsString().equals(id)) {
                        body.add(c);
                    }
                }
            }
        } else {
            for (JsonElement c : all) {
                if (c.getAsJsonObject().get("selected").getAsInt() == 1) {
                    body.add(c);
                }
            }
        }
        return body;
    }

    Object choose(String kind, String cityCode, String userId, String deviceCode, String channels) throws BackendServer.Refusal {
        if (userId.isEmpty() && deviceCode.isEmpty()) {
            throw new BackendServer.Refusal("900001", "缺少用户或设备");
        }
        String key = kind + "|" + cityCode + "|" + (userId.isEmpty() ? "device:" + deviceCode : "user:" + userId);
        voice.getAsJsonObject("choices").addProperty(key, channels);
        return null;
    }

    String newId() {
        return Integer.toString(nextId++);
    }

    static JsonObject find(JsonArray array, String key, String value, String missing) throws BackendServer.Refusal {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw new BackendServer.Refusal("900001", missing);
    }

    static boolean removeById(JsonArray array, String key, String id) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).getAsJsonObject().get(key).getAsString().equals(id)) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    /** A city's list (areas, question types); the app parses these by hand, so values hold no , : { } [ ] */
    static JsonArray cityList(JsonObject byCity, String cityCode) {
        return byCity.has(cityCode) ? byCity.getAsJsonArray(cityCode) : new JsonArray();
    }

    /** The city of a channel name "<city>_<name>" */
    static String city(String channelName) {
        int i = channelName.indexOf('_');
        return i < 0 ? channelName : channelName.substring(0, i);
    }

    static String content(BackendServer.Call call, String key) throws BackendServer.Refusal {
        String content = call.str(key).trim();
        if (content.isEmpty()) {
            throw new BackendServer.Refusal("900001", "内容不能为空");
        }
        return content;
    }

    static String id(JsonObject user) {
        return user.get("userid").getAsString();
    }

    static String nickname(JsonObject user, String given) {
        String nickname = user.has("nickname") ? user.get("nickname").getAsString() : "";
        return !nickname.isEmpty() ? nickname : !given.isEmpty() ? given : user.get("login").getAsString();
    }

    static JsonObject person(String userId, String nickname) {
        JsonObject person = new JsonObject();
        person.addProperty("userId", userId);
        person.addProperty("nickname", nickname);
        return person;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
