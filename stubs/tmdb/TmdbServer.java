// A stand-in for TMDB's web API (api.themoviedb.org/3) and image server (image.tmdb.org/t/p), which
// cannot be reached here. It serves on loopback, reached through the JVM's proxy settings, so the
// app's URLs stay as written: plain HTTP (http.proxyHost, http.proxyPort) for the images, and HTTPS
// (https.proxyHost, https.proxyPort) for the API, whose CONNECT tunnels lead to a TLS server with a
// certificate for api.themoviedb.org that keytool makes at start and the JVM is told to trust. A
// cleartext API call is redirected to HTTPS. It answers by the request's path, computing each
// answer from its own data in tmdb.json; every image path gets the plain picture image.png.
package tmdb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class TmdbServer {

    private static final Map<String, String> CATEGORY_ORDER = Map.of(
            "now_playing", "release_date", "popular", "popularity", "top_rated", "vote_average");

    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static SSLContext tls;

    private final JSONObject data;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;
    private final HttpsServer secureServer;
    private final ServerSocket tunnels;

    private TmdbServer() throws IOException, JSONException, GeneralSecurityException {
        data = new JSONObject(new String(resource("tmdb.json"), StandardCharsets.UTF_8));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        secureServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secureServer.createContext("/", this::handle);
        secureServer.setExecutor(executor);
        tunnels = new ServerSocket(0, 0, loopback);
    }

    /**
     * Starts the servers on free loopback ports, points the JVM's HTTP and HTTPS proxies at them
     * and has HTTPS trust the stand-in's certificate.
     */
    public static TmdbServer start() throws IOException, JSONException, GeneralSecurityException {
        TmdbServer tmdb = new TmdbServer();
        tmdb.server.start();
        tmdb.secureServer.start();
        tmdb.executor.execute(tmdb::acceptTunnels);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("http.proxyHost", tmdb.server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(tmdb.server.getAddress().getPort()));
        System.setProperty("https.proxyHost", tmdb.tunnels.getInetAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(tmdb.tunnels.getLocalPort()));
        return tmdb;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.stop(0);
        secureServer.stop(0);
        try {
            tunnels.close();
        } catch (IOException ignored) {
            // already closed
        }
        executor.shutdownNow();
    }

    /**
     * A key and self-signed certificate for api.themoviedb.org, made once by the JDK's keytool,
     * serving and trusted through the JDK's own TLS provider.
     */
    private static synchronized SSLContext tls() throws IOException, GeneralSecurityException {
        if (tls == null) {
            File file = File.createTempFile("tmdb", ".p12");
            file.delete();
            try {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                        "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12",
                        "-storepass", new String(PASSWORD), "-alias", "tmdb", "-keyalg", "RSA",
                        "-validity", "2", "-dname", "CN=api.themoviedb.org", "-ext", "SAN=dns:api.themoviedb.org")
                        .inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(file)) {
                    keyStore.load(in, PASSWORD);
                }
                KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                keys.init(keyStore, PASSWORD);
                TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
                trust.init(keyStore);
                tls = SSLContext.getInstance("TLS", "SunJSSE");
                tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            } catch (InterruptedException e) {
                throw new IOException(e);
            } finally {
                file.delete();
            }
        }
        return tls;
    }

    private void acceptTunnels() {
        try {
            while (true) {
                Socket client = tunnels.accept();
                executor.execute(() -> tunnel(client));
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    /** Answers a CONNECT request, then relays the client's TLS both ways to the TLS server. */
    private void tunnel(Socket client) {
        try (Socket socket = client; Socket target = new Socket(secureServer.getAddress().getAddress(),
                secureServer.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            // The request's head ends with an empty line
            String end = "\r\n\r\n";
            for (int matched = 0; matched < end.length(); ) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                matched = c == end.charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            executor.execute(() -> {
                try {
                    target.getInputStream().transferTo(client.getOutputStream());
                    client.shutdownOutput();
                } catch (IOException closed) {
                    // either side closed
                }
            });
            in.transferTo(target.getOutputStream());
        } catch (IOException closed) {
            // either side closed
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        // A proxied request carries the absolute URL; only its path and query matter here
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        if (path.startsWith("/t/p/")) {
            send(exchange, 200, "image/png", resource("image.png"));
            return;
        }
        if (!(exchange instanceof HttpsExchange)) {
            // The API is served over HTTPS only
            exchange.getResponseHeaders().set("Location", "https" + uri.toString().substring("http".length()));
            send(exchange, 301, "text/plain", new byte[0]);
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
