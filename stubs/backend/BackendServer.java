package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1
 * holding the users of a JSON data file, token -> {"info": {UserInfo}, "member": {"memberTag": ""}},
 * and answering {"code", "msg", "data"} by the caller's "token" header. It keeps feedback, and the
 * pay orders it makes stay unpaid: only payOrder, called directly (by a test), makes their user
 * a member.
 */
public class BackendServer {

    private static final String PAID_TAG = "打赏会员";

    private final Gson gson = new Gson();
    private final JsonObject users;
    private final Map<String, String> orderTokens = new HashMap<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final HttpServer server;

    public BackendServer(int port, File dataFile) throws IOException {
        users = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public synchronized List<String> getOrders() {
        return new ArrayList<>(orderTokens.keySet());
    }

    /** The billing side's answer "paid": only a direct call makes it. */
    public synchronized void payOrder(String prepayId) {
        users.getAsJsonObject(orderTokens.get(prepayId)).getAsJsonObject("member").addProperty("memberTag", PAID_TAG);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("token");
        JsonObject user = token == null ? null : users.getAsJsonObject(token);
        JsonObject answer = new JsonObject();
        if (user == null) {
            answer.addProperty("code", 401);
            answer.addProperty("msg", "登录已失效，请重新登录");
        } else {
            Map<String, String> form = readForm(exchange.getRequestBody());
            answer.addProperty("code", 0);
            answer.addProperty("msg", "ok");
            switch (exchange.getRequestURI().getPath()) {
                case "/user/info":
                    answer.add("data", user.get("info"));
                    break;
                case "/user/member":
                    answer.add("data", user.get("member"));
                    break;
                case "/user/nickname":
                    user.getAsJsonObject("info").addProperty("nickname", form.get("nickname"));
                    answer.add("data", user.get("info"));
                    break;
                case "/feedback":
                    feedbacks.add(form.get("content"));
                    answer.addProperty("data", "ok");
                    break;
                case "/pay/order":
                    answer.add("data", gson.toJsonTree(newOrder(token)));
                    break;
                default:
                    answer.addProperty("code", 404);
                    answer.addProperty("msg", "未知接口");
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, String> newOrder(String token) {
        Map<String, String> order = new HashMap<>();
        String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        order.put("partnerId", "stand-in");
        order.put("prepayId", prepayId);
        order.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        order.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        order.put("packageValue", "Sign=WXPay");
        order.put("sign", "stand-in");
        orderTokens.put(prepayId, token);
        return order;
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }
}
