/*
 * Part of the backend stand-in (see BackendServer): payment (pay/) and the bills (center_cardSocial2/service/CW0710).
 * The merchants of pay.json with their pay methods and the orders placed with them, kept in the store under "pay".
 * An order is placed unpaid (ZF0002, answered with the WeChat pay request) and becomes paid only when the app
 * confirms a paid WeChat answer for it (ZF0003). The bills of a service are the user's orders with its merchant.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PayApi {

    static void register(BackendServer server) {
        JsonObject pay = BackendServer.seed("pay.json");
        server.store.data.add("pay", pay);
        JsonObject merchants = pay.getAsJsonObject("merchants");
        JsonObject orders = pay.getAsJsonObject("orders");
        // 商户的支付方式列表
        server.on("pay", "ZF0001", call -> {
            call.user();
            JsonObject body = new JsonObject();
            body.add("list", merchant(merchants, call.str("mer_no")).get("payways"));
            return body;
        });
        // 下单：记下未支付的订单，答复微信支付请求参数
        server.on("pay", "ZF0002", call -> {
            call.user();
            String userId = server.tickets.get(call.ticket());
            JsonObject merchant = merchant(merchants, call.str("mer_no"));
            boolean wechat = false;
            for (JsonElement e : merchant.getAsJsonArray("payways")) {
                JsonObject way = e.getAsJsonObject();
                wechat |= way.get("bank_no").getAsString().equals(call.str("bank_no"))
                        && way.get("pay_channel").getAsString().equals("wechatpay");
            }
            if (!wechat) {
                throw new BackendServer.Refusal("ZF0201", "暂不支持该支付方式");
            }
            if (call.str("order_no").isEmpty() || amount(call.str("order_amt")) <= 0) {
                throw new BackendServer.Refusal("ZF0202", "订单信息不完整");
            }
            JsonObject order = null;
            for (Map.Entry<String, JsonElement> e : orders.entrySet()) {
                JsonObject o = e.getValue().getAsJsonObject();
                if (o.get("mer_no").getAsString().equals(call.str("mer_no"))
                        && o.get("order_no").getAsString().equals(call.str("order_no"))) {
                    order = o;
                }
            }
            if (order != null && order.get("status").getAsString().equals("paid")) {
                throw new BackendServer.Refusal("ZF0203", "订单已支付");
            }
            if (order == null) {
                order = new JsonObject();
                order.addProperty("ind_no", "IND" + (orders.size() + 1000001));
                orders.add(order.get("ind_no").getAsString(), order);
            }
            for (String key : new String[] {"mer_no", "order_no", "subject_name", "order_amt", "bank_no"}) {
                order.addProperty(key, call.str(key));
            }
            order.addProperty("user", userId);
            order.addProperty("status", "unpaid");
            // The prepay id is a random value made here, whereas WeChat Pay issues a real one from
            // its own order service, so a pay request built on it cannot go through the WeChat
            // app.
            order.addProperty("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));

            JsonObject param = new JsonObject();
            param.addProperty("appid", merchant.get("appid").getAsString());
            param.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            param.addProperty("package", "Sign=WXPay");
            param.addProperty("partnerid", merchant.get("partnerid").getAsString());
            param.addProperty("prepayid", order.get("prepayid").getAsString());
            param.addProperty("timestamp", Long.toString(System.currentTimeMillis() / 1000));
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, JsonElement> e : param.entrySet()) {
                text.append(e.getKey()).append('=').append(e.getValue().getAsString()).append('&');
            }
            param.addProperty("sign", md5(text + "key=" + merchant.get("key").getAsString()));
            param.addProperty("ind_no", order.get("ind_no").getAsString());
            JsonObject body = new JsonObject();
            body.addProperty("param", param.toString());
            return body;
        });
        // 前端返回的微信支付结果（Base64 的 {"wxcode","ind_no"}）：已支付的订单记为已支付
        server.on("pay", "ZF0003", call -> {
            call.user();
            JsonObject result;
            try {
                byte[] text = Base64.getMimeDecoder().decode(call.str("result_str"));
                result = JsonParser.parseString(new String(text, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new BackendServer.Refusal("ZF0301", "支付结果无法解析");
            }
            JsonElement ind = orders.get(result.has("ind_no") ? result.get("ind_no").getAsString() : "");
            if (ind == null || !ind.getAsJsonObject().get("user").getAsString().equals(server.tickets.get(call.ticket()))) {
                throw new BackendServer.Refusal("ZF0302", "订单不存在");
            }
            JsonObject order = ind.getAsJsonObject();
            if (!result.has("wxcode") || !result.get("wxcode").getAsString().equals("0")) {
                throw new BackendServer.Refusal("ZF0303", "支付未完成");
            }
            order.addProperty("status", "paid");
            JsonObject answer = new JsonObject();
            for (String key : new String[] {"mer_no", "order_no", "order_amt", "ind_no", "status"}) {
                answer.add(key, order.get(key));
            }
            JsonObject body = new JsonObject();
            body.addProperty("return_str", answer.toString());
            return body;
        });
        // 各缴费服务的账单：该用户在其商户的最近一笔订单；收入（充值）与支出合计
        server.on("center_cardSocial2/service", "CW0710", call -> {
            call.user();
            String userId = server.tickets.get(call.ticket());
            JsonObject services = pay.getAsJsonObject("services");
            JsonArray list = new JsonArray();
            for (String id : call.str("serviceds").split(",")) {
                if (!services.has(id)) {
                    continue;
                }
                JsonObject latest = null;
                for (Map.Entry<String, JsonElement> e : orders.entrySet()) {
                    JsonObject o = e.getValue().getAsJsonObject();
                    if (o.get("user").getAsString().equals(userId)
                            && merchant(merchants, o.get("mer_no").getAsString()).get("serviceId").getAsString().equals(id)) {
                        latest = o;
                    }
                }
                JsonObject item = new JsonObject();
                item.addProperty("serviced", id);
                item.addProperty("title", services.getAsJsonObject(id).get("title").getAsString());
                item.addProperty("url", services.getAsJsonObject(id).get("url").getAsString());
                item.addProperty("content", latest == null ? "" : (latest.get("status").getAsString().equals("paid")
                        ? "已缴 " : "待缴 ") + String.format(Locale.ROOT, "%.2f元", amount(latest.get("order_amt").getAsString())));
                list.add(item);
            }
            double income = 0;
            double expenditure = 0;
            for (Map.Entry<String, JsonElement> e : orders.entrySet()) {
                JsonObject o = e.getValue().getAsJsonObject();
                if (o.get("user").getAsString().equals(userId) && o.get("status").getAsString().equals("paid")) {
                    if (merchant(merchants, o.get("mer_no").getAsString()).get("recharge").getAsBoolean()) {
                        income += amount(o.get("order_amt").getAsString());
                    } else {
                        expenditure += amount(o.get("order_amt").getAsString());
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("income", String.format(Locale.ROOT, "%.2f", income));
            body.addProperty("expenditure", String.format(Locale.ROOT, "%.2f", expenditure));
            body.add("resultList", list);
            return body;
        });
    }

    static JsonObject merchant(JsonObject merchants, String merNo) throws BackendServer.Refusal {
        if (!merchants.has(merNo)) {
            throw new BackendServer.Refusal("ZF0101", "商户不存在");
        }
        return merchants.getAsJsonObject(merNo);
    }

    static double amount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
