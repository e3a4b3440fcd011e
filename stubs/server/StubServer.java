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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

    /** Requests being answered now. */
    private static final java.util.concurrent.atomic.AtomicInteger answering = new java.util.concurrent.atomic.AtomicInteger();

    /** True while a request is being answered. */
    public static boolean busy() {
        return answering.get() > 0;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        answering.incrementAndGet();
        try {
            respond(exchange);
        } finally {
            answering.decrementAndGet();
        }
    }

    private static void respond(HttpExchange exchange) throws IOException {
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
        if (path.startsWith("/v3/post/listposts/token/"))
            return seg[4].equals(feedKey) ? ok(listPosts(params(seg, 5))) : failed("Unknown feed key");
        if (path.startsWith("/v3/poll/listactivepolls/token/") || path.startsWith("/v3/poll/getpollsbycategory/token/"))
            return seg[4].equals(feedKey) ? ok(activePolls(params(seg, 5).get("cid"))) : failed("Unknown feed key");
        if (path.startsWith("/v3/post/trendingposts/token/"))
            return seg[4].equals(feedKey) ? ok(trendingPosts()) : failed("Unknown feed key");
        if (path.startsWith("/v3/notification/history/mk/"))
            return seg[4].equals(feedKey) ? ok(notifications()) : failed("Unknown feed key");
        if (path.startsWith("/v3/weather/getcurrentweather/city")) {
            // ".../city/{city}": no city answers the first city of the data.
            JSONArray cities = array("weather.json");
            JSONObject city = seg.length > 4 ? find(cities, "city", seg[4]) : cities.optJSONObject(0);
            return city == null ? failed("Unknown city") : ok(city);
        }
        if (path.startsWith("/v3/astrology/getdailyhoroscope"))
            return ok(array("horoscope.json"));
        if (path.startsWith("/v3/cricket/getrecentmatches")) {
            // The list leaves out each match's scorecard, which the full details carry.
            JSONArray matches = array("cricket.json");
            for (int i = 0; i < matches.length(); i++)
                matches.getJSONObject(i).remove("scorecard");
            return ok(matches);
        }
        if (path.startsWith("/v3/cricket/getfullmatchdetails/match/")) {
            JSONObject match = find(array("cricket.json"), "id", seg[4]);
            return match == null ? failed("Unknown match") : ok(match);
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

    /** The key/value pairs of a path from index start on: ".../cid/12/page/2" gives cid=12, page=2. */
    static Map<String, String> params(String[] seg, int start) {
        Map<String, String> params = new HashMap<>();
        for (int i = start; i + 1 < seg.length; i += 2)
            params.put(seg[i], seg[i + 1]);
        return params;
    }

    /**
     * One page of the posts of a category and its subsections, newest first; category "0" (home)
     * holds every post. A page past the end is an empty list.
     */
    static JSONArray listPosts(Map<String, String> params) throws Exception {
        String cid = params.getOrDefault("cid", "0");
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int record = Integer.parseInt(params.getOrDefault("record", "10"));
        Set<String> ids = new HashSet<>();
        ids.add(cid);
        JSONObject section = find(array("sections.json"), "id", cid);
        JSONArray subs = section == null ? null : section.optJSONArray("subsections");
        for (int i = 0; subs != null && i < subs.length(); i++)
            ids.add(subs.getJSONObject(i).getString("id"));
        List<JSONObject> posts = new ArrayList<>();
        JSONArray all = array("posts.json");
        for (int i = 0; i < all.length(); i++)
            if (cid.equals("0") || ids.contains(all.getJSONObject(i).optString("category_id")))
                posts.add(all.getJSONObject(i));
        posts.sort((a, b) -> Long.compare(b.optLong("timestamp"), a.optLong("timestamp")));
        JSONArray answer = new JSONArray();
        for (int i = (page - 1) * record; i < posts.size() && i < page * record; i++)
            answer.put(posts.get(i));
        return answer;
    }

    /** The polls open now (not suspended, started, not ended), of one category when cid is given. */
    static JSONArray activePolls(String cid) throws Exception {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONArray polls = array("polls.json");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < polls.length(); i++) {
            JSONObject poll = polls.getJSONObject(i);
            if (!poll.optString("status").equals("suspended") && poll.optString("start_date").compareTo(now) <= 0
                    && poll.optString("end_date").compareTo(now) > 0
                    && (cid == null || cid.equals(poll.optString("category_id"))))
                answer.put(poll);
        }
        return answer;
    }

    /** The most read posts, most views first. */
    static JSONArray trendingPosts() throws Exception {
        List<JSONObject> posts = new ArrayList<>();
        JSONArray all = array("posts.json");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).optInt("views") > 0)
                posts.add(all.getJSONObject(i));
        posts.sort((a, b) -> Integer.compare(b.optInt("views"), a.optInt("views")));
        return new JSONArray(posts);
    }

    /** The notifications sent, latest first, each with the post it announced. */
    static JSONArray notifications() throws Exception {
        JSONArray sent = array("notifications.json");
        JSONArray posts = array("posts.json");
        JSONArray answer = new JSONArray();
        for (int i = sent.length() - 1; i >= 0; i--) {
            JSONObject item = sent.getJSONObject(i);
            JSONObject post = find(posts, "id", item.getString("post_id"));
            if (post != null)
                answer.put(item.put("post", post));
        }
        return answer;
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
        BufferedImage picture = new BufferedImage(720, 405, BufferedImage.TYPE_INT_RGB);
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
