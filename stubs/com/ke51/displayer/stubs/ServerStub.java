/*
 * Serves a JSON-over-HTTP API and a WebSocket from an OkHttp MockWebServer bound to a loopback
 * port picked when it starts. Answers come from a JSON data file read once in the constructor, and
 * the picture.png beside that file is served for any /pic/ path. The constructor starts the
 * server, so apiUrl and webSocketUrl work right after it, and stop shuts it down. dispatch reads
 * the body as a URL-encoded form and routes by path. It finds the merchant either through the
 * device code in the sn query or through the form's merchant_id. It wraps answers as errcode "0"
 * with a result, or errcode "1" with a message. Uploaded orders, LePass impression counts and the
 * device codes requested are kept in public fields. Open WebSockets are mapped to their mch_id so
 * that push, dropSockets and connectedSockets can reach them. Those methods, dispatch and the
 * socket callbacks synchronize on the instance while they touch the shared collections.
 */
package com.ke51.displayer.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the displayer's back-end server (JavaServerApi's HTTP API and the voice-push
 * WebSocket), on a free loopback port. It answers from the data file stubs/shop-data.json and the
 * request: the merchant bound to the device code, product pages, VIP flag, banners, pay QR and hint
 * pictures; it stores uploaded orders, counts LePass impressions and pushes voice messages.
 */
public class ServerStub extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    private final JsonObject data;
    private final byte[] picture;
    public final List<JsonObject> orders = new ArrayList<>();
    public final Map<String, Integer> impressions = new HashMap<>();
    public final List<String> merchantRequestCodes = new ArrayList<>();
    private final Map<WebSocket, String> sockets = new HashMap<>();

    public ServerStub(File dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8")).getAsJsonObject();
        picture = Files.readAllBytes(new File(dataFile.getParentFile(), "picture.png").toPath());
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String apiUrl() {
        return server.url("/api/").toString();
    }

    public String webSocketUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/websocket";
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /**
     * Sends {"act":act,"msg":msg} to every display connected for the merchant; returns how many.
     */
    public synchronized int push(String merchantId, String act, String msg) {
        JsonObject message = new JsonObject();
        message.addProperty("act", act);
        message.addProperty("msg", msg);
        int sent = 0;
        for (Map.Entry<WebSocket, String> entry : sockets.entrySet()) {
            if (entry.getValue().equals(merchantId) && entry.getKey().send(message.toString())) sent++;
        }
        return sent;
    }

    /**
     * Drops every display's link without a close handshake: the connection is closed under it.
     */
    public synchronized void dropSockets() throws IOException {
        try {
            Field streams = RealWebSocket.class.getDeclaredField("streams");
            streams.setAccessible(true);
            for (WebSocket socket : sockets.keySet()) {
                ((RealWebSocket.Streams) streams.get(socket)).sink.close();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        sockets.clear();
    }

    public synchronized int connectedSockets(String merchantId) {
        int count = 0;
        for (String id : sockets.values()) if (id.equals(merchantId)) count++;
        return count;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        Map<String, String> form = parseForm(request.getBody());
        if (path.equals("/websocket")) return upgrade(url.queryParameter("mch_id"));
        if (path.startsWith("/pic/")) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(picture));
        }
        if (path.equals("/api/Merchant/getMerchantByDeviceCode")) {
            String code = url.queryParameter("sn");
            merchantRequestCodes.add(code);
            JsonElement merchantId = data.getAsJsonObject("devices").get(code == null ? "" : code);
            if (merchantId == null) return error("设备未绑定商户");
            JsonObject merchant = merchant(merchantId.getAsString());
            JsonObject result = new JsonObject();
            result.add("merchant", merchant);
            result.add("booth", merchant.get("booth"));
            result.add("theme", merchant.get("theme"));
            return ok(result);
        }
        JsonObject merchant = merchant(form.get("merchant_id"));
        if (path.equals("/api/Order/createFromDeviceCode")) return storeOrder(form);
        if (path.startsWith("/api/LePass/report/")) return lePassReport(path.substring("/api/LePass/report/".length()));
        if (path.startsWith("/api/LePass/impression/")) {
            String id = path.substring("/api/LePass/impression/".length());
            impressions.put(id, impressions.containsKey(id) ? impressions.get(id) + 1 : 1);
            return ok(new JsonObject());
        }
        if (merchant == null) return error("商户不存在");
        JsonObject result = new JsonObject();
        switch (path) {
            case "/api/Market/productList":
                return ok(productPage(merchant.getAsJsonArray("products"), form));
            case "/api/Vip/checkMerchantVip":
                result.add("isVip", merchant.get("vip"));
                return ok(result);
            case "/api/Merchant/getScrollShowV2":
                JsonArray list = new JsonArray();
                for (JsonElement element : merchant.getAsJsonArray("banners")) {
                    JsonObject banner = element.getAsJsonObject().deepCopy();
                    banner.addProperty("ad_img", server.url("/pic/" + banner.get("ad_img").getAsString()).toString());
                    banner.addProperty("index", list.size());
                    list.add(banner);
                }
                result.add("interval", merchant.get("banner_interval"));
                result.add("list", list);
                return ok(result);
            case "/api/Merchant/getQrcode2":
                result.addProperty("qrcode", server.url("/pic/qrpay-" + merchant.get("id").getAsString() + ".png").toString());
                result.add("custom", merchant.get("qrcode_custom"));
                return ok(result);
            case "/api/Market/getQrcodeBottom":
                return ok(data.getAsJsonObject("hints"));
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private JsonObject merchant(String id) {
        for (JsonElement element : data.getAsJsonArray("merchants")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) return element.getAsJsonObject();
        }
        return null;
    }

    private JsonObject productPage(JsonArray products, Map<String, String> form) {
        int page = Math.max(1, parseInt(form.get("_page"), 1));
        int size = Math.max(1, parseInt(form.get("_page_size"), 15));
        JsonArray pageData = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(products.size(), page * size); i++) pageData.add(products.get(i));
        JsonObject result = new JsonObject();
        result.addProperty("current_page", page);
        result.addProperty("per_page", size);
        result.addProperty("total", products.size());
        result.addProperty("last_page", Math.max(1, (products.size() + size - 1) / size));
        result.add("data", pageData);
        return result;
    }

    private MockResponse storeOrder(Map<String, String> form) {
        try {
            JsonObject order = new JsonParser().parse(form.get("order")).getAsJsonObject();
            if (!order.has("no") || !order.has("prolist")) return error("订单格式错误");
            order.addProperty("market_id", form.get("market_id"));
            orders.add(order);
            return ok(new JsonObject());
        } catch (RuntimeException e) {
            return error("订单格式错误");
        }
    }

    private MockResponse lePassReport(String adId) {
        JsonArray impressionUrls = new JsonArray();
        impressionUrls.add("LePass/impression/" + adId);
        JsonObject ad = new JsonObject();
        ad.add("impression_url", impressionUrls);
        JsonArray ads = new JsonArray();
        ads.add(ad);
        JsonObject report = new JsonObject();
        report.addProperty("adnum", 1);
        report.add("ads", ads);
        return new MockResponse().setBody(report.toString());
    }

    private MockResponse upgrade(final String merchantId) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (ServerStub.this) {
                    sockets.put(webSocket, merchantId == null ? "" : merchantId);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                synchronized (ServerStub.this) {
                    sockets.remove(webSocket);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                synchronized (ServerStub.this) {
                    sockets.remove(webSocket);
                }
            }
        });
    }

    private static MockResponse ok(JsonObject result) {
        JsonObject body = new JsonObject();
        body.addProperty("errcode", "0");
        body.addProperty("errmsg", "");
        body.add("result", result);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static MockResponse error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("errcode", "1");
        body.addProperty("errmsg", message);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static Map<String, String> parseForm(Buffer body) {
        Map<String, String> form = new HashMap<>();
        String text = body.readString(Charset.forName("UTF-8"));
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return form;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
