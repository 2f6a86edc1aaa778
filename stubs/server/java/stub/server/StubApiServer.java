/*
 * Stand-in for the app's API server (the real one can't be had here): a small HTTP server on
 * 127.0.0.1 that serves what ServerApis names, with its members, side menu, side banner, main
 * popups, AOS version check, web pages and images read from stub-api-data.json beside it.
 * A login checks the id and password and issues a token, a token login finds the member by token,
 * logout ends the token, the boomerang call answers the card image for the member's grade, and
 * /barcode.do draws a CODE 128 barcode of codeNo with zxing.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubApiServer {
    private final JsonObject data;
    private final Map<String, String> memIdByToken = new ConcurrentHashMap<>();
    private HttpServer server;

    public StubApiServer() {
        try (InputStream in = StubApiServer.class.getResourceAsStream("/stub-api-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stub-api-data.json", e);
        }
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public StubApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    /** The data the server answers from; a change shows in the next reply. */
    public JsonObject data() {
        return data;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String token = exchange.getRequestHeaders().getFirst("userLoginToken");
        if (token == null) {
            token = params.get("userLoginToken");
        }
        try {
            switch (path) {
                case "/api/login.do":
                    sendJson(exchange, login(params));
                    return;
                case "/api/logout.do":
                    sendJson(exchange, logout(token));
                    return;
                case "/api/appInit.do":
                    sendJson(exchange, appInit());
                    return;
                case "/api/boomerang.do":
                    sendJson(exchange, boomerang(token));
                    return;
                case "/barcode.do":
                    send(exchange, 200, "image/png", barcode(params.get("codeNo")));
                    return;
                default:
                    if (path.startsWith("/images/") && path.endsWith(".png")) {
                        sendImage(exchange, path.substring("/images/".length(), path.length() - ".png".length()));
                    } else {
                        sendPage(exchange, path);
                    }
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "text/plain; charset=UTF-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    public JsonObject login(Map<String, String> params) {
        JsonObject member;
        String token;
        if ("T".equals(params.get("loginIdType"))) {
            token = params.get("userLoginToken");
            member = token == null ? null : findMember(memIdByToken.get(token));
            if (member == null) {
                return popup(message("expiredToken"), "");
            }
        } else {
            member = findMember(params.get("memId"));
            if (member == null || !member.get("pwd").getAsString().equals(params.get("pwd"))) {
                return popup(message("wrongPassword"), "");
            }
            if (member.has("popup")) {
                JsonObject popup = member.getAsJsonObject("popup");
                return popup(popup.get("message").getAsString(), popup.get("returnUrl").getAsString());
            }
            token = UUID.randomUUID().toString();
            memIdByToken.put(token, params.get("memId"));
        }
        JsonObject userInfo = member.getAsJsonObject("userInfo").deepCopy();
        userInfo.addProperty("userLoginToken", token);
        userInfo.addProperty("autoLogin", params.getOrDefault("autoLoginFlag", "N"));

        JsonObject fcmTokenInfo = new JsonObject();
        fcmTokenInfo.addProperty("fcmToken", params.getOrDefault("fcmToken", ""));
        fcmTokenInfo.addProperty("deviceType", "aos");
        fcmTokenInfo.addProperty("notiFlag", member.get("notiFlag").getAsString());
        fcmTokenInfo.add("memIdx", userInfo.get("idx"));

        JsonObject resultData = new JsonObject();
        resultData.addProperty("loginResult", member.get("loginResult").getAsString());
        resultData.add("userInfo", userInfo);
        resultData.add("fcmTokenInfo", fcmTokenInfo);

        JsonObject reply = result(200, "success");
        reply.addProperty("returnUrl", member.has("returnUrl") ? member.get("returnUrl").getAsString() : "");
        reply.add("resultData", resultData);
        return reply;
    }

    JsonObject logout(String token) {
        if (token != null) {
            memIdByToken.remove(token);
        }
        JsonObject reply = result(200, "success");
        reply.addProperty("returnUrl", "");
        return reply;
    }

    JsonObject appInit() {
        JsonObject checkData = new JsonObject();
        checkData.add("AOS", data.get("versionCheck"));
        JsonObject resultData = new JsonObject();
        resultData.add("sideMenuData", data.get("sideMenu"));
        resultData.add("sideBannerData", data.get("sideBanner"));
        resultData.add("mainPopupData", data.get("mainPopups"));

        JsonObject reply = result(200, "success");
        reply.add("checkData", checkData);
        reply.add("resultData", resultData);
        return reply;
    }

    JsonObject boomerang(String token) {
        JsonObject member = token == null ? null : findMember(memIdByToken.get(token));
        if (member == null) {
            return result(301, message("noLogin"));
        }
        JsonObject resultData = new JsonObject();
        resultData.addProperty("bmCardImg", "/images/card/" + member.getAsJsonObject("userInfo").get("memGrade").getAsString() + ".png");
        JsonObject reply = result(200, "success");
        reply.add("resultData", resultData);
        return reply;
    }

    static byte[] barcode(String codeNo) throws IOException {
        if (codeNo == null || codeNo.isEmpty()) {
            throw new IllegalArgumentException("codeNo is required");
        }
        BitMatrix matrix = new Code128Writer().encode(codeNo, BarcodeFormat.CODE_128, 600, 160);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return png(image);
    }

    private void sendImage(HttpExchange exchange, String name) throws IOException {
        JsonElement color = data.getAsJsonObject("images").get(name);
        if (color == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(300, 180, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color.getAsString()).getRGB();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        send(exchange, 200, "image/png", png(image));
    }

    private void sendPage(HttpExchange exchange, String path) throws IOException {
        JsonElement title = data.getAsJsonObject("pages").get(path);
        if (title == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title.getAsString()
                + "</title></head><body><h1>" + title.getAsString() + "</h1></body></html>";
        send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject findMember(String memId) {
        if (memId == null) {
            return null;
        }
        for (JsonElement element : data.getAsJsonArray("members")) {
            JsonObject member = element.getAsJsonObject();
            if (memId.equals(member.getAsJsonObject("userInfo").get("memId").getAsString())) {
                return member;
            }
        }
        return null;
    }

    private String message(String key) {
        return data.getAsJsonObject("messages").get(key).getAsString();
    }

    private static JsonObject result(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", code);
        reply.addProperty("resultMsg", message);
        return reply;
    }

    private static JsonObject popup(String message, String returnUrl) {
        JsonObject reply = result(300, message);
        reply.addProperty("returnUrl", returnUrl);
        return reply;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server alone: the port is the first argument (8080 when none). */
    public static void main(String[] args) throws IOException {
        StubApiServer server = new StubApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub API server on " + server.baseUrl());
    }
}
