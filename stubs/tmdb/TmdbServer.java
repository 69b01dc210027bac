// A stand-in for TMDB's web API (api.themoviedb.org/3) and image server (image.tmdb.org/t/p), which
// cannot be reached here. It is a plain HTTP server on loopback that the app reaches through the
// JVM's proxy settings (http.proxyHost, http.proxyPort), so the app's URLs stay as written. It
// answers by the request's path, computing each answer from its own data in tmdb.json; every
// image path gets the plain picture image.png.
package tmdb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class TmdbServer {

    private static final Map<String, String> CATEGORY_ORDER = Map.of(
            "now_playing", "release_date", "popular", "popularity", "top_rated", "vote_average");

    private final JSONObject data;
    private final HttpServer server;

    private TmdbServer() throws IOException, JSONException {
        data = new JSONObject(new String(resource("tmdb.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the server on a free loopback port and points the JVM's HTTP proxy at it. */
    public static TmdbServer start() throws IOException, JSONException {
        TmdbServer tmdb = new TmdbServer();
        tmdb.server.start();
        System.setProperty("http.proxyHost", tmdb.server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(tmdb.server.getAddress().getPort()));
        return tmdb;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // A proxied request carries the absolute URL; only its path and query matter here
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        if (path.startsWith("/t/p/")) {
            send(exchange, 200, "image/png", resource("image.png"));
            return;
        }
        Map<String, String> query = parameters(uri.getRawQuery());
        try {
            if (!query.containsKey("api_key")) {
                sendJson(exchange, 401, error(7, "Invalid API key: You must be granted a valid key."));
                return;
            }
            // "/3/movie/popular" or "/3/movie/101/videos" split into "", "3", "movie", ...
            String[] segments = path.split("/");
            JSONArray results = null;
            if (path.equals("/3/search/movie")) {
                results = search(query.getOrDefault("query", ""));
            } else if (segments.length == 4 && segments[2].equals("movie")) {
                results = category(segments[3]);
            } else if (segments.length == 5 && segments[2].equals("movie") && data.has(segments[4])) {
                results = data.getJSONObject(segments[4]).optJSONArray(segments[3]);
            }
            if (results == null) {
                sendJson(exchange, 404, error(34, "The resource you requested could not be found."));
            } else {
                sendJson(exchange, 200, new JSONObject().put("page", 1).put("results", results)
                        .put("total_results", results.length()));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private List<JSONObject> movies() throws JSONException {
        JSONArray movies = data.getJSONArray("movies");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < movies.length(); i++) {
            list.add(movies.getJSONObject(i));
        }
        return list;
    }

    /** The category's movies, first the newest, the most popular or the best rated. */
    private JSONArray category(String name) throws JSONException {
        String key = CATEGORY_ORDER.get(name);
        if (key == null) {
            return null;
        }
        Comparator<JSONObject> order = key.equals("release_date")
                ? Comparator.comparing((JSONObject movie) -> movie.optString(key))
                : Comparator.comparingDouble((JSONObject movie) -> movie.optDouble(key));
        List<JSONObject> movies = movies();
        movies.sort(order.reversed());
        return new JSONArray(movies);
    }

    /** The movies whose title holds the query, ignoring case. */
    private JSONArray search(String query) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject movie : movies()) {
            if (movie.getString("title").toLowerCase().contains(query.toLowerCase())) {
                found.put(movie);
            }
        }
        return found;
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("status_code", code).put("status_message", message).put("success", false);
    }

    private static Map<String, String> parameters(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            parameters.put(nameValue[0], nameValue.length > 1
                    ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return parameters;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = TmdbServer.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json;charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
