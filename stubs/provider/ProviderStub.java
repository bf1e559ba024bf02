/*
 * Serves an Xtream-style player_api.php and xmltv.php over HTTP from one JSON document, parsed
 * when start runs and only read afterwards. Each request goes through answer, which decodes the
 * query and looks up the account by username and password. A match then goes to api, which
 * switches on the action parameter, or to xmltv. Programme times are minute offsets from the start
 * of the current hour, formatted in GMT+2, so the guide moves with the clock while its text length
 * stays the same. The server holds its port until stop runs.
 */
package provider;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stands in for the Xtream-style provider the app signs in to: player_api.php and xmltv.php on
 * 127.0.0.1, every answer computed from provider-data.json (path from the system property
 * provider.data, else stubs/provider/provider-data.json under the working directory). Stream
 * URLs (live/, movie/, series/) are not served.
 */
public class ProviderStub {

    /** The app reads EPG times as GMT+2 wall-clock time (AppUtils.formatEpg*, GuideRepository). */
    private static final TimeZone EPG_ZONE = TimeZone.getTimeZone("GMT+2");

    private final HttpServer server;
    private final JsonObject data;

    private ProviderStub(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /** Port 0 takes any free port. */
    public static ProviderStub start(int port) throws IOException {
        JsonObject data;
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("provider.data", "stubs/provider/provider-data.json")), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ProviderStub stub = new ProviderStub(server, data);
        server.createContext("/player_api.php", exchange -> stub.answer(exchange, false));
        server.createContext("/xmltv.php", exchange -> stub.answer(exchange, true));
        server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The host as a user types it at sign-in, with the trailing slash. */
    public String getHost() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0])).getHost());
    }

    /**
     * A wrong pair gets {"user_info":{"auth":0}} from player_api.php, as real providers answer,
     * and 401 from xmltv.php.
     */
    private void answer(HttpExchange exchange, boolean xmltv) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JsonObject account = null;
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            JsonObject o = a.getAsJsonObject();
            if (o.get("username").getAsString().equals(query.get("username")) && o.get("password").getAsString().equals(query.get("password"))) {
                account = o;
            }
        }
        String body;
        if (xmltv) {
            body = account == null ? "" : xmltv();
        } else if (account == null) {
            body = "{\"user_info\":{\"auth\":0}}";
        } else {
            body = api(account, query).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (xmltv ? "application/xml" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(xmltv && account == null ? 401 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement api(JsonObject account, Map<String, String> query) {
        String action = query.getOrDefault("action", "");
        String categoryId = query.getOrDefault("category_id", "0");
        switch (action) {
            case "":
                return userInfo(account);
            case "get_live_categories":
                return categories("live_categories");
            case "get_vod_categories":
                return categories("vod_categories");
            case "get_series_categories":
                return categories("series_categories");
            case "get_live_streams":
                return liveStreams(categoryId);
            case "get_vod_streams":
                return vodStreams(categoryId);
            case "get_series":
                return seriesList(categoryId);
            case "get_vod_info":
                return vodInfo(find("movies", query.get("vod_id")));
            case "get_series_info":
                return seriesInfo(find("series", query.get("series_id")));
            case "get_short_epg":
                return epg(find("channels", query.get("stream_id")), true, Integer.parseInt(query.getOrDefault("limit", "4")));
            case "get_simple_data_table":
                return epg(find("channels", query.get("stream_id")), false, Integer.MAX_VALUE);
            default:
                return new JsonArray();
        }
    }

    /** Status is "Active" until exp_date passes, then "Expired"; the numbers go out as strings. */
    private JsonObject userInfo(JsonObject account) {
        JsonObject user = new JsonObject();
        user.addProperty("username", account.get("username").getAsString());
        user.addProperty("password", account.get("password").getAsString());
        user.addProperty("status", account.get("exp_date").getAsLong() * 1000 > System.currentTimeMillis() ? "Active" : "Expired");
        for (String key : new String[]{"created_at", "exp_date", "max_connections", "active_cons"}) {
            user.addProperty(key, account.get(key).getAsString());
        }
        JsonObject result = new JsonObject();
        result.add("user_info", user);
        return result;
    }

    private JsonArray categories(String kind) {
        JsonArray result = new JsonArray();
        for (JsonElement c : data.getAsJsonArray(kind)) {
            JsonObject row = new JsonObject();
            row.addProperty("category_id", c.getAsJsonObject().get("id").getAsString());
            row.addProperty("category_name", c.getAsJsonObject().get("name").getAsString());
            row.addProperty("parent_id", 0);
            result.add(row);
        }
        return result;
    }

    /** Category "0" means all. */
    private static boolean inCategory(JsonObject item, String categoryId) {
        return categoryId.equals("0") || categoryId.equals(item.get("category").getAsString());
    }

    private JsonArray liveStreams(String categoryId) {
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            if (!inCategory(c, categoryId)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("name", c.get("name").getAsString());
            row.addProperty("stream_id", c.get("id").getAsInt());
            row.addProperty("stream_icon", "");
            row.addProperty("category_id", c.get("category").getAsString());
            row.addProperty("epg_channel_id", c.get("epg_id").getAsString());
            row.addProperty("tv_archive", 0);
            row.addProperty("tv_archive_duration", 0);
            result.add(row);
        }
        return result;
    }

    private JsonArray vodStreams(String categoryId) {
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("movies")) {
            JsonObject m = e.getAsJsonObject();
            if (!inCategory(m, categoryId)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("name", m.get("name").getAsString());
            row.addProperty("stream_id", m.get("id").getAsInt());
            row.addProperty("stream_icon", "");
            row.addProperty("category_id", m.get("category").getAsString());
            row.addProperty("container_extension", m.get("ext").getAsString());
            row.addProperty("rating", m.get("rating").getAsString());
            row.addProperty("added", m.get("added").getAsString());
            result.add(row);
        }
        return result;
    }

    private JsonArray seriesList(String categoryId) {
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            if (!inCategory(s, categoryId)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("name", s.get("name").getAsString());
            row.addProperty("series_id", s.get("id").getAsInt());
            row.addProperty("cover", "");
            row.addProperty("category_id", s.get("category").getAsString());
            row.addProperty("rating", s.get("rating").getAsString());
            row.addProperty("last_modified", s.get("last_modified").getAsString());
            result.add(row);
        }
        return result;
    }

    /** The item of that kind whose id is the given text, or null. */
    private JsonObject find(String kind, String id) {
        for (JsonElement e : data.getAsJsonArray(kind)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Info fields copied as text, plus no backdrops and no trailer. */
    private static JsonObject info(JsonObject item, String... keys) {
        JsonObject info = new JsonObject();
        for (String key : keys) {
            info.addProperty(key, item.get(key).getAsString());
        }
        info.add("backdrop_path", new JsonArray());
        info.addProperty("youtube_trailer", "");
        return info;
    }

    private static String duration(int minutes) {
        return String.format(Locale.US, "%02d:%02d:00", minutes / 60, minutes % 60);
    }

    private JsonObject vodInfo(JsonObject movie) {
        JsonObject result = new JsonObject();
        if (movie == null) return result;
        JsonObject info = info(movie, "rating", "releasedate", "genre", "director", "cast", "plot");
        info.addProperty("duration", duration(movie.get("minutes").getAsInt()));
        result.add("info", info);
        return result;
    }

    /** Episodes are keyed by season number; every episode reports 1920x1080 video. */
    private JsonObject seriesInfo(JsonObject series) {
        JsonObject result = new JsonObject();
        if (series == null) return result;
        result.add("info", info(series, "name", "rating", "releaseDate", "genre", "director", "cast", "plot"));
        JsonObject episodes = new JsonObject();
        for (JsonElement se : series.getAsJsonArray("seasons")) {
            JsonObject season = se.getAsJsonObject();
            JsonArray list = new JsonArray();
            int num = 0;
            for (JsonElement ee : season.getAsJsonArray("episodes")) {
                JsonObject e = ee.getAsJsonObject();
                int minutes = e.get("minutes").getAsInt();
                JsonObject video = new JsonObject();
                video.addProperty("width", 1920);
                video.addProperty("height", 1080);
                JsonObject info = new JsonObject();
                info.addProperty("movie_image", "");
                info.addProperty("duration_secs", minutes * 60);
                info.addProperty("duration", duration(minutes));
                info.addProperty("releasedate", e.get("releasedate").getAsString());
                info.addProperty("plot", e.get("plot").getAsString());
                info.add("video", video);
                JsonObject row = new JsonObject();
                row.addProperty("id", e.get("id").getAsString());
                row.addProperty("episode_num", ++num);
                row.addProperty("title", e.get("title").getAsString());
                row.addProperty("container_extension", series.get("ext").getAsString());
                row.addProperty("season", season.get("number").getAsInt());
                row.add("info", info);
                list.add(row);
            }
            episodes.add(season.get("number").getAsString(), list);
        }
        result.add("episodes", episodes);
        return result;
    }

    /** Start of a programme in epoch millis: its offset in minutes from the start of this hour. */
    private static long startMillis(JsonObject programme) {
        long now = System.currentTimeMillis();
        return now - now % 3600000L + programme.get("start").getAsLong() * 60000L;
    }

    private static long stopMillis(JsonObject programme) {
        return startMillis(programme) + programme.get("minutes").getAsLong() * 60000L;
    }

    private static String format(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(EPG_ZONE);
        return format.format(new Date(millis));
    }

    private static String base64(JsonObject programme, String key) {
        return Base64.getEncoder().encodeToString(programme.get(key).getAsString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * get_short_epg lists from the programme on air now on, at most limit rows;
     * get_simple_data_table lists them all. A programme's id is stream_id * 100 + its index.
     */
    private JsonObject epg(JsonObject channel, boolean fromNow, int limit) {
        JsonArray listings = new JsonArray();
        if (channel != null) {
            JsonArray programmes = channel.getAsJsonArray("programmes");
            for (int i = 0; i < programmes.size() && listings.size() < limit; i++) {
                JsonObject p = programmes.get(i).getAsJsonObject();
                if (fromNow && stopMillis(p) <= System.currentTimeMillis()) continue;
                JsonObject row = new JsonObject();
                row.addProperty("id", String.valueOf(channel.get("id").getAsInt() * 100 + i));
                row.addProperty("title", base64(p, "title"));
                row.addProperty("description", base64(p, "description"));
                row.addProperty("start", format(startMillis(p), "yyyy-MM-dd HH:mm:ss"));
                row.addProperty("end", format(stopMillis(p), "yyyy-MM-dd HH:mm:ss"));
                listings.add(row);
            }
        }
        JsonObject result = new JsonObject();
        result.add("epg_listings", listings);
        return result;
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Channel ids are the epg_channel_id values; display names are the names in the live list. */
    private String xmltv() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            sb.append("  <channel id=\"").append(xml(c.get("epg_id").getAsString())).append("\"><display-name>")
                    .append(xml(c.get("name").getAsString())).append("</display-name></channel>\n");
        }
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            for (JsonElement pe : c.getAsJsonArray("programmes")) {
                JsonObject p = pe.getAsJsonObject();
                sb.append("  <programme start=\"").append(format(startMillis(p), "yyyyMMddHHmmss")).append(" +0200\" stop=\"")
                        .append(format(stopMillis(p), "yyyyMMddHHmmss")).append(" +0200\" channel=\"")
                        .append(xml(c.get("epg_id").getAsString())).append("\"><title>")
                        .append(xml(p.get("title").getAsString())).append("</title></programme>\n");
            }
        }
        return sb.append("</tv>\n").toString();
    }
}
