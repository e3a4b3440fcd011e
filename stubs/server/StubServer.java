/*
 * Stand-in for the app's own server, which can't be had. It binds 127.0.0.1 on a free port, serves
 * the endpoints the app calls from the JSON files in stubs/server/data, computing each answer from
 * those files and the request, and points the app at itself through the system property
 * "whitelabel.server". Compiled as a test source; tests and the start command start it once per JVM.
 */
package com.ralvotor.whitelabel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class StubServer {

    public static final String PROPERTY = "whitelabel.server";
    static final String DATA = "stubs/server/data/";

    private static String base;
    private static int port;
    private static HttpServer server;

    private StubServer() { }

    /** Starts the server unless this JVM already has one; answers its base URL. */
    public static synchronized String start() throws IOException {
        String running = System.getProperty(PROPERTY);
        if (running != null && (server != null || base == null))
            return running;
        // A restart after stop() takes the same port, which the app's URLs already hold.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = server.getAddress().getPort();
        base = "http://127.0.0.1:" + port + "/";
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.setProperty(PROPERTY, base);
        return base;
    }

    /** Stops answering until the next start(), as a network that is down. */
    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] seg = path.substring(1).split("/");
        try {
            if (path.endsWith(".png")) {
                send(exchange, 200, "image/png", image(seg[seg.length - 1]));
            } else {
                JSONObject answer = answer(path, seg);
                if (answer == null)
                    send(exchange, 404, "application/json", "{\"status\":false}".getBytes(StandardCharsets.UTF_8));
                else
                    send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The JSON answer for one API path, or null for a path the app never calls. */
    static JSONObject answer(String path, String[] seg) throws Exception {
        JSONObject config = config();
        String feedKey = config.getJSONObject("feed").getString("k");
        if (path.startsWith("/v2/whitelabel/getconfig/app/")) {
            // ".../app/{package}[/lang/{code}]": a language the publisher does not serve is refused.
            if (seg.length > 6 && find(array("languages.json"), "code", seg[6]) == null)
                return failed("Unknown language");
            return ok(config);
        }
        if (path.startsWith("/v3/post/getmeta/mk/"))
            return seg[4].equals(feedKey) ? ok(array("sections.json")) : failed("Unknown feed key");
        if (path.startsWith("/v3/fabricate/listgalleryvideos/token/")) {
            // ".../token/{feedKey}/page/{n}/record/{count}": page n (from 1) of the videos; past the end, none.
            if (!seg[4].equals(feedKey))
                return failed("Unknown feed key");
            JSONArray videos = array("videos.json"), page = new JSONArray();
            int count = Integer.parseInt(seg[8]);
            for (int i = (Integer.parseInt(seg[6]) - 1) * count; i >= 0 && i < videos.length() && page.length() < count; i++)
                page.put(videos.get(i));
            return ok(page);
        }
        if (path.startsWith("/v3/post/postbyid/")) {
            // ".../guid/{guid}/token/{feedKey}/object/full" or ".../pid/{id}": a post's guid is its id.
            if (seg.length > 6 && !seg[6].equals(feedKey))
                return failed("Unknown feed key");
            JSONObject post = seg.length > 4 ? find(array("posts.json"), "id", seg[4]) : null;
            return post != null ? ok(post) : failed("No such post");
        }
        if (path.startsWith("/v3/post/listposts/token/") && path.endsWith("/goodnews/true"))
            return seg[4].equals(feedKey) ? goodNews(seg) : failed("Unknown feed key");
        return null;
    }

    /**
     * ".../token/{key}[/cid/{id}]/page/{n}/record/{count}/goodnews/true": the posts marked good
     * news (of that category, if one is given), one page of count at a time.
     */
    static JSONObject goodNews(String[] seg) throws Exception {
        String category = seg[5].equals("cid") ? seg[6] : null;
        int at = category == null ? 5 : 7;
        int count = Integer.parseInt(seg[at + 3]);
        int skip = (Integer.parseInt(seg[at + 1]) - 1) * count;
        JSONArray posts = array("posts.json");
        JSONArray page = new JSONArray();
        for (int i = 0; i < posts.length() && page.length() < count; i++) {
            JSONObject post = posts.getJSONObject(i);
            if (post.optBoolean("good_news") && (category == null || category.equals(post.optString("category_id"))) && skip-- <= 0)
                page.put(post);
        }
        return ok(page);
    }

    /** The config data, with its feed address set to this server and its paths made absolute. */
    static JSONObject config() throws Exception {
        JSONObject config = (JSONObject) absolute(new JSONObject(read("config.json")));
        config.getJSONObject("feed").put("b_url", base);
        return config;
    }

    static JSONArray array(String file) throws Exception {
        return (JSONArray) absolute(new JSONArray(read(file)));
    }

    /** The first object of list whose key holds value, or null. */
    static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; i < list.length(); i++)
            if (value.equals(list.optJSONObject(i).optString(key)))
                return list.optJSONObject(i);
        return null;
    }

    static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("status", true).put("data", data);
    }

    static JSONObject failed(String message) throws Exception {
        return new JSONObject().put("status", false)
                .put("error", new JSONObject().put("message", message).put("code", 404));
    }

    static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DATA + file)), StandardCharsets.UTF_8);
    }

    /** Data files name this server's files by path ("/images/x.png"); the app gets full URLs. */
    static Object absolute(Object value) throws Exception {
        if (value instanceof String && ((String) value).startsWith("/") && ((String) value).length() > 1)
            return base + ((String) value).substring(1);
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.put(key, absolute(object.get(key)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++)
                array.put(i, absolute(array.get(i)));
        }
        return value;
    }

    /** A plain placeholder picture whose colour follows its name. */
    static byte[] image(String name) throws IOException {
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < picture.getWidth(); x++)
            for (int y = 0; y < picture.getHeight(); y++)
                picture.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
