/*
 * Stand-in for the SDK's backend server: the endpoints of payment (issue 7). The catalogue comes
 * from stubs/data/pay_products.json (each product is sold on the GOOGLE channel under its SKU);
 * orders are kept here: created unpaid for a logged-in user, marked paid when a reported Google
 * purchase matches the order (its SKU, its state and the order id in its developer payload).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PayEndpoints {

    /** An order: unpaid (status 0) until a matching purchase is reported, then paid (1). */
    public static final class Order {
        public final String orderId;
        public final String userId;
        public final String productId;
        public volatile int status;
        /** Pay results reported for this order. */
        public volatile int reports;

        Order(String orderId, String userId, String productId) {
            this.orderId = orderId;
            this.userId = userId;
            this.productId = productId;
        }
    }

    public static final List<Order> orders = new CopyOnWriteArrayList<Order>();
    private static final List<String> purchaseLogs = new CopyOnWriteArrayList<String>();

    private PayEndpoints() {
    }

    static void register(BackendServer server) {
        // Google SKUs of a channel
        server.register("/v1/pay/products.do", new BackendServer.Endpoint() {
            @Override
            public JSONObject handle(Map<String, String> params) throws Exception {
                JSONArray skus = new JSONArray();
                if ("GOOGLE".equals(params.get("channel"))) {
                    JSONArray products = products();
                    for (int i = 0; i < products.length(); i++) {
                        skus.put(products.getJSONObject(i).getString("sku"));
                    }
                }
                return ok("ok").put("productIds", skus);
            }
        });
        // the catalogue with each product's pay channels
        server.register("/v3/pay/products.do", new BackendServer.Endpoint() {
            @Override
            public JSONObject handle(Map<String, String> params) throws Exception {
                JSONArray products = products();
                JSONArray answer = new JSONArray();
                for (int i = 0; i < products.length(); i++) {
                    JSONObject p = products.getJSONObject(i);
                    answer.put(new JSONObject().put("productId", p.getString("productId"))
                            .put("productName", p.getString("productName")).put("productDesc", p.getString("productDesc"))
                            .put("virtualCurrency", p.getString("virtualCurrency"))
                            .put("channels", new JSONArray().put(new JSONObject().put("channel", "GOOGLE")
                                    .put("payMethod", 1).put("channelProductId", p.getString("sku")))));
                }
                return ok("ok").put("products", answer);
            }
        });
        server.register("/v4/pay/create_order.do", new BackendServer.Endpoint() {
            @Override
            public JSONObject handle(Map<String, String> params) throws Exception {
                if (!BackendState.users.containsKey(String.valueOf(params.get("userId")))) {
                    return new JSONObject().put("code", 4010).put("msg", "Unknown user: " + params.get("userId"));
                }
                JSONObject product = product(params.get("productId"));
                if (product == null || !"GOOGLE".equals(params.get("channel"))) {
                    return new JSONObject().put("code", 4004).put("msg", "Product " + params.get("productId")
                            + " not sold on channel " + params.get("channel"));
                }
                Order order = new Order("WA" + System.currentTimeMillis() + "-" + (orders.size() + 1),
                        params.get("userId"), product.getString("productId"));
                orders.add(order);
                return ok("Order created").put("orderId", order.orderId).put("productId", order.productId)
                        .put("defaultCurrency", product.getString("currency"))
                        .put("defaultAmountMicro", product.getLong("amountMicros"))
                        .put("virtualCoinAmount", product.getLong("virtualCoinAmount"))
                        .put("virtualCurrency", product.getString("virtualCurrency"))
                        .put("extInfo", params.get("extInfo"));
            }
        });
        // orderStatus: 1 paid, 0 not paid, 4 no such order for this user
        server.register("/v2/pay/pay_result.do", new BackendServer.Endpoint() {
            @Override
            public JSONObject handle(Map<String, String> params) throws Exception {
                Order order = null;
                for (Order o : orders) {
                    if (o.orderId.equals(params.get("orderId")) && o.userId.equals(params.get("userId"))) {
                        order = o;
                    }
                }
                if (order == null) {
                    return ok("Order not found").put("orderStatus", 4);
                }
                order.reports++;
                if ("1".equals(params.get("status")) && matches(order, params.get("extVerifyInfo"))) {
                    order.status = 1;
                }
                return ok(order.status == 1 ? "Order paid" : "Order not paid").put("orderStatus", order.status);
            }
        });
        server.register("/v1/client_purchase_log.do", new BackendServer.Endpoint() {
            @Override
            public JSONObject handle(Map<String, String> params) throws Exception {
                purchaseLogs.add(params.get("userId") + ": " + params.get("content"));
                return ok("Log received");
            }
        });
    }

    /** The purchase data is of the order's SKU, purchased, and carries the order id in its payload. */
    private static boolean matches(Order order, String extVerifyInfo) throws Exception {
        if (extVerifyInfo == null || extVerifyInfo.isEmpty()) {
            return false;
        }
        JSONObject purchase = new JSONObject(new JSONObject(extVerifyInfo).optString("purchaseData", "{}"));
        JSONObject payload = new JSONObject(purchase.optString("developerPayload", "{}"));
        return product(order.productId).getString("sku").equals(purchase.optString("productId"))
                && purchase.optInt("purchaseState", -1) == 0 && order.orderId.equals(payload.optString("orderId"));
    }

    private static JSONObject ok(String msg) throws Exception {
        return new JSONObject().put("code", 200).put("msg", msg);
    }

    private static JSONArray products() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/pay_products.json")),
                StandardCharsets.UTF_8)).getJSONArray("products");
    }

    private static JSONObject product(String productId) throws Exception {
        JSONArray products = products();
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("productId").equals(productId)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }
}
