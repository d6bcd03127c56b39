// Stand-in for the app's server and WeChat's mini-program API: a small HTTP server on this machine answering from
// videos.json and files/ beside it. The tests and the start command start it.
package server;

import com.google.gson.*;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

import javax.imageio.ImageIO;

public class StubServer {
    private static final Path DIR = Path.of("stubs", "server");
    private static final List<String> RECOMMEND_TYPES = List.of("home", "category", "hot");
    /** The data, changed by deletes and recommend changes; tests may change it too. */
    public final JsonObject data;
    public final List<String> reports = new ArrayList<>();
    /** The sign-in token (or "tourist") of each share the app told of. */
    public final List<String> shares = new ArrayList<>();
    private final Map<String, Long> tokenExpiries = new HashMap<>();
    private final HttpServer http;

    public StubServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(DIR.resolve("videos.json"))) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            synchronized (this) {
                handle(exchange);
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The video with this id, or null when there is none (it was deleted). */
    public JsonObject video(long id) {
        return all().filter(v -> id(v) == id).findFirst().orElse(null);
    }

    private Stream<JsonObject> all() {
        return StreamSupport.stream(data.getAsJsonArray("videos").spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    private static long id(JsonObject video) {
        return video.get("id").getAsLong();
    }

    private static long plays(JsonObject video) {
        return video.getAsJsonObject("videoBean").get("play_count").getAsLong();
    }

    private static boolean titled(JsonObject video, String keyword) {
        return keyword == null || video.getAsJsonObject("videoBean").get("title").getAsString().toLowerCase()
                .contains(keyword.toLowerCase());
    }

    private static List<String> types(JsonObject video) {
        List<String> types = new ArrayList<>();
        video.getAsJsonArray("recommendedTypes").forEach(t -> types.add(t.getAsJsonObject().get("type").getAsString()));
        return types;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, List<String>> query = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), query);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!body.startsWith("{")) {
            parse(body, query);
        }
        String path = exchange.getRequestURI().getPath();
        String route = exchange.getRequestMethod() + " " + path.replaceFirst("^/api/", "");
        try {
            if (route.startsWith("GET /files/") && Files.exists(DIR.resolve(path.substring(1)))) {
                send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve(path.substring(1))));
            } else if (route.equals("GET /wechat/token")) {
                token(exchange, query);
            } else if (route.equals("POST /wechat/getwxacode")) {
                miniCode(exchange, first(query, "access_token"), JsonParser.parseString(body).getAsJsonObject());
            } else {
                api(exchange, route, query);
            }
        } catch (RuntimeException e) {
            message(exchange, 500, e.toString());
        }
    }

    private void api(HttpExchange exchange, String route, Map<String, List<String>> query) throws IOException {
        String[] part = route.split("/");
        int pageSize = data.get("pageSize").getAsInt();
        long offset = number(query, "offset");
        String type = String.valueOf(first(query, "type"));
        Comparator<JsonObject> newest = Comparator.comparingLong(StubServer::id).reversed();
        Comparator<JsonObject> mostPlayed = Comparator.comparingLong(StubServer::plays).reversed();
        if (route.equals("GET videos/recommend") && RECOMMEND_TYPES.contains(type)) {
            list(exchange, all().filter(v -> types(v).contains(type)).skip(offset).limit(pageSize));
        } else if (route.startsWith("GET videos/category/") && all().anyMatch(v -> part[2].equals(v.get("category").getAsString()))) {
            list(exchange, all().filter(v -> part[2].equals(v.get("category").getAsString()))
                    .sorted("hot".equals(first(query, "order")) ? mostPlayed : newest).skip(offset).limit(pageSize));
        } else if (route.equals("GET videos/hot")) {
            List<String> ids = query.getOrDefault("ids", List.of());
            list(exchange, all().filter(v -> !ids.contains(String.valueOf(id(v)))).sorted(mostPlayed).limit(pageSize));
        } else if (route.equals("GET videos/search")) {
            list(exchange, all().filter(v -> titled(v, String.valueOf(first(query, "keyword")))));
        } else if (route.equals("GET videos") && (type.equals("new") || type.equals("user"))) {
            long user = number(query, "user");
            long maxId = number(query, "max_id");
            list(exchange, all().filter(v -> type.equals("new") || v.getAsJsonObject("userInfoBean").get("id").getAsLong() == user)
                    .filter(v -> titled(v, first(query, "keyword")) && (maxId <= 0 || id(v) < maxId)).sorted(newest).limit(pageSize));
        } else if (route.equals("GET collections") && "video".equals(first(query, "kind"))) {
            list(exchange, all().filter(v -> v.get("collected").getAsBoolean()).skip(offset).limit(pageSize));
        } else if (route.startsWith("DELETE feeds/") && video(Long.parseLong(part[1])) != null) {
            data.getAsJsonArray("videos").remove(video(Long.parseLong(part[1])));
            message(exchange, 200, "deleted");
        } else if (route.matches("PUT videos/\\d+/recommend")) {
            recommend(exchange, video(Long.parseLong(part[1])), query);
        } else if (route.equals("POST reports") && first(query, "reason") != null && !first(query, "reason").isBlank()) {
            reports.add(type + " " + first(query, "id") + ": " + first(query, "reason"));
            message(exchange, 201, "report received");
        } else if (route.equals("POST user/shares")) {
            shares.add(Objects.requireNonNullElse(exchange.getRequestHeaders().getFirst("Authorization"), "tourist"));
            message(exchange, 201, "share counted");
        } else {
            message(exchange, 404, "unknown list: " + (query.containsKey("type") ? type : route));
        }
    }

    private void recommend(HttpExchange exchange, JsonObject video, Map<String, List<String>> query) throws IOException {
        List<String> puts = query.getOrDefault("puts", List.of());
        Optional<String> unknown = puts.stream().filter(t -> !RECOMMEND_TYPES.contains(t)).findFirst();
        if (video == null || unknown.isPresent()) {
            message(exchange, 422, video == null ? "video not found" : "unknown recommend type: " + unknown.get());
            return;
        }
        List<String> types = types(video);
        types.removeAll(query.getOrDefault("deletes", List.of()));
        puts.stream().filter(t -> !types.contains(t)).forEach(types::add);
        video.add("recommendedTypes", new Gson().toJsonTree(types.stream().map(t -> Map.of("type", t)).toArray()));
        message(exchange, 200, "recommend types changed");
    }

    private void token(HttpExchange exchange, Map<String, List<String>> query) throws IOException {
        JsonObject app = data.getAsJsonObject("app");
        String answer = "{\"errcode\":40125,\"errmsg\":\"invalid appid or secret\"}";
        if (app.get("appid").getAsString().equals(first(query, "appid")) && app.get("secret").getAsString().equals(first(query, "secret"))) {
            String token = UUID.randomUUID().toString();
            tokenExpiries.put(token, System.currentTimeMillis() + data.get("tokenSeconds").getAsLong() * 1000);
            // WeChat's real token answer also gives expires_in; this one gives none, and the
            // lifetime comes from data's tokenSeconds instead.
            answer = "{\"errcode\":0,\"access_token\":\"" + token + "\"}";
        }
        json(exchange, 200, answer);
    }

    /** The mini-program code of the page and scene as a PNG QR code, or a JSON error for a bad token. */
    private void miniCode(HttpExchange exchange, String token, JsonObject request) throws IOException {
        if (tokenExpiries.getOrDefault(token, 0L) <= System.currentTimeMillis()) {
            json(exchange, 200, "{\"errcode\":40001,\"errmsg\":\"invalid or expired access_token\"}");
            return;
        }
        BitMatrix matrix;
        try {
            // WeChat answers with a round mini-program code, which QR readers can't read; this
            // stub draws a plain QR code of page?scene instead.
            matrix = new QRCodeWriter().encode(request.get("page").getAsString() + "?" + request.get("scene").getAsString(),
                    BarcodeFormat.QR_CODE, 280, 280);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        BufferedImage image = new BufferedImage(280, 280, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 280; y++) {
            for (int x = 0; x < 280; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /** The videos with their cover and avatar at this server's address. */
    private void list(HttpExchange exchange, Stream<JsonObject> videos) throws IOException {
        String files = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        JsonArray answer = new JsonArray();
        videos.map(JsonObject::deepCopy).forEach(v -> {
            for (JsonObject image : List.of(v.getAsJsonObject("videoBean").getAsJsonObject("cover"),
                    v.getAsJsonObject("userInfoBean").getAsJsonObject("avatar"))) {
                image.addProperty("url", files + image.get("url").getAsString());
            }
            answer.add(v);
        });
        json(exchange, 200, answer.toString());
    }

    private static void message(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        json(exchange, status, answer.toString());
    }

    private static void json(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static void parse(String query, Map<String, List<String>> into) {
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            into.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static String first(Map<String, List<String>> query, String name) {
        return query.containsKey(name) ? query.get(name).get(0) : null;
    }

    private static long number(Map<String, List<String>> query, String name) {
        return first(query, name) == null ? 0 : Long.parseLong(first(query, name));
    }
}
