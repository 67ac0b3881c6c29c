package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * Stand-in for the app's backend, which can't be had here: an HTTP server on 127.0.0.1 holding the
 * users of a JSON data file (token -> {"info": UserInfo, "member": {"memberTag"}}) and answering
 * {"code", "msg", "data"} by the caller's "token" header. It keeps feedback; its pay orders stay
 * unpaid, and only payOrder, called directly (by a test), makes their user a member.
 */
public class BackendServer {

    private final JsonObject users;
    private final Map<String, String> orderTokens = new HashMap<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final HttpServer server;

    public BackendServer(int port, File dataFile) throws IOException {
        users = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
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

    public synchronized void payOrder(String prepayId) {
        users.getAsJsonObject(orderTokens.get(prepayId)).getAsJsonObject("member").addProperty("memberTag", "打赏会员");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("token");
        JsonObject user = token == null ? null : users.getAsJsonObject(token);
        Map<String, String> form = new HashMap<>();
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("&");
        while (body.hasNext()) {
            String[] pair = body.next().split("=", 2);
            form.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        String path = exchange.getRequestURI().getPath();
        if (user == null) {
            answer.addProperty("code", 401);
            answer.addProperty("msg", "登录已失效，请重新登录");
        } else if (path.equals("/user/info") || path.equals("/user/member")) {
            answer.add("data", user.get(path.endsWith("info") ? "info" : "member"));
        } else if (path.equals("/user/nickname")) {
            user.getAsJsonObject("info").addProperty("nickname", form.get("nickname"));
            answer.add("data", user.get("info"));
        } else if (path.equals("/feedback")) {
            feedbacks.add(form.get("content"));
            answer.addProperty("data", "ok");
        } else if (path.equals("/pay/order")) {
            String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
            orderTokens.put(prepayId, token);
            JsonObject order = new JsonObject();
            order.addProperty("partnerId", "stand-in");
            order.addProperty("prepayId", prepayId);
            order.addProperty("nonceStr", prepayId.substring(2, 18));
            order.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            order.addProperty("packageValue", "Sign=WXPay");
            order.addProperty("sign", "stand-in");
            answer.add("data", order);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
