// Stands in for the app's web API (syndication server, YPCST and Tapad trackers): a small HTTP
// server on localhost that answers the requests the app's tasks and web view send, computed from the
// data file backend/stations.json (class path, else stubs/backend/stations.json) and its in-memory
// state.
// Needs org.json (android-all) on the class path. Tests and the start run call start()/stop().
package com.pelnonix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BackendServer {
    public static final int PORT = 18080;
    public static final String BASE_URL = "http://localhost:" + PORT + "/";

    /** One request as received: method, path without the leading slash, decoded query parameters. */
    public record Request(String method, String path, Map<String, List<String>> params) {
        public String param(String name) {
            return StationData.first(params, name);
        }
    }

    private static final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;
    private static StationData data;

    /** Starts the server with fresh state from the data file; does nothing if already running. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            data = new StationData(readData());
            requests.clear();
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            server.createContext("/", BackendServer::handle);
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the server; a request being answered finishes first, so the lock is not held while waiting. */
    public static void stop() {
        HttpServer running;
        synchronized (BackendServer.class) {
            running = server;
            server = null;
        }
        if (running != null) running.stop(0);
    }

    /** The requests received since start, oldest first. */
    public static List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in web API listening on " + BASE_URL);
    }

    private static String readData() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/stations.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return Files.readString(Paths.get("stubs/backend/stations.json"));
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> p = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            p.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return p;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, List<String>> p = parseQuery(ex.getRequestURI().getRawQuery());
        requests.add(new Request(method, path, p));
        String page = method.equals("GET") ? page(path, StationData.first(p, "s")) : null;
        if (page != null) {
            send(ex, 200, "text/html", page);
            return;
        }
        int status = 200;
        JSONObject body;
        try {
            synchronized (BackendServer.class) {
                body = answer(ex, method, path, p);
            }
            if (body == null) {
                status = 404;
                body = new JSONObject(Map.of("error", "not found"));
            } else if (path.equals("shorturls")) {
                status = 201;
            }
        } catch (Exception e) {
            status = 400;
            body = new JSONObject(Map.of("error", String.valueOf(e)));
        }
        send(ex, status, "application/json", body.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * The web pages that the app opens in its web view, or null: legal notices, privacy policy and
     * the CCPA page, which says the choice in force (s: 1 sharing allowed, 0 opted out) and, while
     * sharing is allowed, links to the app's opt-out (yp://CCPA).
     */
    private static String page(String path, String s) {
        String title, text;
        switch (path) {
            case "notices" -> { title = "Legal notices"; text = "Terms of use and notices for this app."; }
            case "privacy" -> { title = "Privacy policy"; text = "What this app collects and how it is used."; }
            case "ccpa-gasguru" -> {
                title = "Do Not Sell My Info";
                text = "1".equals(s) ? "Your personal information may be shared. <a href=\"yp://CCPA\">Do not sell my info</a>"
                        : "You have opted out: your personal information is not sold.";
            }
            default -> { return null; }
        }
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
    }

    /** The answer to one request, or null for 404. */
    private static JSONObject answer(HttpExchange ex, String method, String path, Map<String, List<String>> p) throws Exception {
        String vrid = StationData.first(p, "vrid");
        String ypid = StationData.first(p, "ypid");
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (get && (path.equals("v2/consumer/search") || path.equals("v2/consumer/search/voice"))) {
            return data.search(p, path.endsWith("/voice"));
        } else if (get && path.equals("v2/hypersuggest/locations")) {
            return data.suggestions(StationData.first(p, "q"));
        } else if (get && path.startsWith("v2/my_book/collections/")) {
            return data.collection(path.substring("v2/my_book/collections/".length()), p);
        } else if (path.equals("v2/my_book/businesses") && (post || method.equals("DELETE"))) {
            if (vrid == null || data.station(ypid) == null) return null;
            Map<String, String> favs = data.favorites.computeIfAbsent(vrid, k -> new LinkedHashMap<>());
            if (post) {
                favs.put(ypid, StationData.first(p, "c", "all"));
                return new JSONObject().put("ypid", ypid).put("collection", favs.get(ypid));
            }
            return new JSONObject().put("ypid", ypid).put("deleted", favs.remove(ypid) != null);
        } else if (post && path.equals("v2/fuel/prices")) {
            return data.station(ypid) == null ? null : data.report(p);
        } else if (get && path.equals("v2/consumer/admin3/settings/hot/all_purpose_flag")) {
            return new JSONObject().put("ypm_enable_privacy_policy_dialog", data.data.optJSONObject("privacy_flag"));
        } else if (get && path.equals("v2/directions")) {
            double[] s = {Double.parseDouble(StationData.first(p, "start_lat")), Double.parseDouble(StationData.first(p, "start_lon"))};
            double[] e = {Double.parseDouble(StationData.first(p, "end_lat")), Double.parseDouble(StationData.first(p, "end_lon"))};
            // A road estimate: straight-line miles times 1.25, driven at 30 mph.
            double miles = Math.round(StationData.miles(s[0], s[1], e[0], e[1]) * 125) / 100.0;
            return new JSONObject().put("total_distance", miles).put("total_driving_time", Math.max(1, Math.round(miles * 2)))
                    .put("original_request", new JSONObject().put("start_lat", s[0]).put("start_lon", s[1])
                            .put("end_lat", e[0]).put("end_lon", e[1]));
        } else if (post && path.equals("shorturls")) {
            String url = StationData.first(p, "shorturl[url]");
            if (url == null) throw new IllegalArgumentException("shorturl[url] missing");
            String id = Integer.toString(data.shortUrls.size() + 1, 36);
            data.shortUrls.put(id, url);
            ex.getResponseHeaders().set("Location", BASE_URL + "shorturls/" + id + ".json");
            return new JSONObject().put("id", id).put("url", url);
        } else if (post && path.equals("v2/my_book/calls")) {
            return new JSONObject().put("ypid", ypid).put("calls", StationData.first(p, "calls"));
        } else if (get && path.matches("ypcst/[^/]+/.*")) {
            return new JSONObject().put("type", path.split("/")[1]);
        } else if (get && path.matches("tapad/[^/]+")) {
            return new JSONObject().put("cookie", path.substring("tapad/".length()));
        }
        return null;
    }
}
