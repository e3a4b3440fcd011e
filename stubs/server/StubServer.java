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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class StubServer {

    public static final String PROPERTY = "whitelabel.server";
    static final String DATA = "stubs/server/data/";

    private static String base;
    private static int port;
    private static HttpServer server;
    /** The paths asked for, in order, so that tests can tell which pages the app requested. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /** The polls with the votes counted so far; read from polls.json on first use. */
    private static JSONArray polls;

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
        requests.add(path);
        try {
            if (path.endsWith(".png")) {
                send(exchange, 200, "image/png", image(seg[seg.length - 1]));
            } else {
                JSONObject answer = "POST".equals(exchange.getRequestMethod())
                        ? post(path, seg, form(exchange)) : answer(path, seg);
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
            // The config offers the publisher's languages, and speaks the chosen one.
            config.getJSONObject("general").getJSONObject("language").put("languages", array("languages.json"));
            if (seg.length > 6)
                config.put("locale", seg[6]);
            return ok(config);
        }
        if (path.startsWith("/v3/notification/getbreakingnews/mk/")) {
            // ".../mk/{lang}/{sentOn}": the language's breaking news sent after sentOn, newest
            // first; no language reads as the publisher's first.
            String language = seg.length > 4 ? seg[4] : array("languages.json").getJSONObject(0).getString("code");
            long after = seg.length > 5 && seg[5].matches("\\d+") ? Long.parseLong(seg[5]) : 0;
            JSONArray all = ((JSONObject) absolute(new JSONObject(read("breaking.json")))).optJSONArray(language);
            java.util.List<JSONObject> news = new java.util.ArrayList<>();
            for (int i = 0; all != null && i < all.length(); i++)
                if (all.getJSONObject(i).getLong("sent_on") > after)
                    news.add(all.getJSONObject(i));
            news.sort((a, b) -> Long.compare(b.optLong("sent_on"), a.optLong("sent_on")));
            return news.isEmpty() ? failed("No breaking news") : ok(new JSONArray(news));
        }
        // Before any other post list: the good-news list is the one asked with "/goodnews/true".
        if (path.startsWith("/v3/post/listposts/token/") && path.endsWith("/goodnews/true"))
            return seg[4].equals(feedKey) ? goodNews(seg) : failed("Unknown feed key");
        if (path.startsWith("/v3/post/getmeta/mk/"))
            return seg[4].equals(feedKey) ? ok(array("sections.json")) : failed("Unknown feed key");
        if (path.startsWith("/v3/post/listposts/token/") && seg.length > 10 && seg[5].equals("cid")) {
            // ".../{feedKey}/cid/{cid}/page/{n}/record/{count}[/...]": cid 0 lists the posts of
            // every category; newest first, count posts a page, pages from 1.
            if (!seg[4].equals(feedKey))
                return failed("Unknown feed key");
            JSONArray posts = array("posts.json");
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < posts.length(); i++)
                if (seg[6].equals("0") || seg[6].equals(posts.getJSONObject(i).optString("category_id")))
                    list.add(posts.getJSONObject(i));
            list.sort((a, b) -> Long.compare(b.optLong("timestamp"), a.optLong("timestamp")));
            int page = Integer.parseInt(seg[8]), count = Integer.parseInt(seg[10]);
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * count; i < Math.min(list.size(), page * count); i++)
                data.put(list.get(i));
            return ok(data);
        }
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
        if (path.startsWith("/v3/poll/listresultpolls/token/")) {
            // ".../token/{feedKey}/page/{n}/record/{count}[/{last vote time}]": one page of all polls.
            if (!seg[4].equals(feedKey))
                return failed("Unknown feed key");
            int count = Integer.parseInt(seg[8]);
            int from = (Integer.parseInt(seg[6]) - 1) * count;
            JSONArray page = new JSONArray();
            synchronized (StubServer.class) {
                for (int i = Math.max(from, 0); i < polls().length() && i < from + count; i++)
                    page.put(new JSONObject(polls().getJSONObject(i).toString()));
            }
            return ok(page);
        }
        String epaperKey = config.getJSONObject("epaper").getString("k");
        if (path.startsWith("/v1/collection/getmeta/pub_slug/"))
            return seg.length > 4 && seg[4].equals(epaperKey) ? ok(object("epaper.json")) : failed("Unknown publisher");
        if (path.startsWith("/v2/whitelabel/gettopicarn/title_id/")) {
            // One push topic for each e-paper category that the collection holds.
            if (seg.length > 4 && hasCategory(object("epaper.json"), seg[4]))
                return ok(new JSONObject().put("topic_arn", "arn:aws:sns:stub:" + epaperKey + "-" + seg[4]));
            return failed("Unknown title");
        }
        return null;
    }

    /** The JSON answer for one form POST, or null for a path the app never posts to. */
    static JSONObject post(String path, String[] seg, Map<String, String> form) throws Exception {
        String feedKey = config().getJSONObject("feed").getString("k");
        if (path.startsWith("/v3/poll/updatepollresult/token/")) {
            // A vote: pid (poll), oid (option), did (device). It counts for the option at once.
            if (!seg[4].equals(feedKey))
                return failed("Unknown feed key");
            synchronized (StubServer.class) {
                JSONObject poll = find(polls(), "id", String.valueOf(form.get("pid")));
                JSONObject option = poll == null ? null : find(poll.getJSONArray("options"), "id", String.valueOf(form.get("oid")));
                if (option == null || form.get("did") == null)
                    return failed("Unknown poll or option");
                option.put("votes", option.getInt("votes") + 1);
                return new JSONObject().put("status", true);
            }
        }
        return null;
    }

    public static synchronized JSONArray polls() throws Exception {
        if (polls == null)
            polls = array("polls.json");
        return polls;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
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

    static JSONObject object(String file) throws Exception {
        return (JSONObject) absolute(new JSONObject(read(file)));
    }

    /** Whether an edition of the e-paper collection, or of one of its sub-collections, has category. */
    static boolean hasCategory(JSONObject collection, String category) {
        JSONArray articles = collection.optJSONArray("articles");
        if (articles != null && find(articles, "category", category) != null)
            return true;
        JSONArray subs = collection.optJSONArray("collections");
        for (int i = 0; subs != null && i < subs.length(); i++)
            if (hasCategory(subs.optJSONObject(i), category))
                return true;
        return false;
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
