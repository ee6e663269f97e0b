// Stand-in for the app's billing backend, which is not part of this build: the Parse Server that
// answers the cloud functions GetCoupon and AddSubscription (POST /parse/functions/<name>) and the
// PHP endpoint GET /getSsecret.php?months=N that hands out a payment client secret.
// A plain HTTP server on the loopback address (JDK HttpServer + org.json) for tests and manual runs.
package app.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;

public final class BackendStubServer {
    private static final String FUNCTIONS = "/parse/functions/";
    private static final DateTimeFormatter PARSE_DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Map<Integer, BackendStubServer> RUNNING = new HashMap<>();
    private static final Map<String, JSONObject> COUPONS = new ConcurrentHashMap<>();
    private static final List<Map<String, Object>> SUBSCRIPTIONS = new CopyOnWriteArrayList<>();
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private final int port;
    private final HttpServer server;

    private BackendStubServer(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> daemon(new Thread(r, "backend-stub-" + port))));
        server.createContext("/", this::handle);
    }

    /** Starts the server on the loopback address, or returns the one already running on that port. */
    public static synchronized BackendStubServer start(int port) {
        BackendStubServer running = RUNNING.get(port);
        if (running != null) return running;
        try {
            BackendStubServer s = new BackendStubServer(port);
            // HttpServer's dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = daemon(new Thread(s.server::start, "backend-stub-start"));
            starter.start();
            starter.join();
            RUNNING.put(port, s);
            return s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot start the backend stub on port " + port, e);
        }
    }

    public int port() { return port; }

    /** Makes GetCoupon find a coupon with this name (replacing one of the same name). */
    public static void putCoupon(String name, int duration, String provider) {
        COUPONS.put(name, parseObject("Coupon", "name", name, "duration", duration, "provider", provider));
    }

    /** Parameter maps received by AddSubscription, oldest first (a snapshot). */
    public static List<Map<String, Object>> subscriptions() { return new ArrayList<>(SUBSCRIPTIONS); }

    /** Forgets all coupons and received subscriptions. */
    public static void clear() { COUPONS.clear(); SUBSCRIPTIONS.clear(); }

    public static void main(String[] args) throws InterruptedException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787).port();
        System.out.println("BackendStubServer listening on http://localhost:" + port + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/getSsecret.php") && method.equals("GET")) {
                int months;
                try { months = Integer.parseInt(queryParam(ex.getRequestURI().getRawQuery(), "months").trim()); }
                catch (RuntimeException e) { months = 0; } // missing or not a number
                if (months < 1 || months > 12) {
                    send(ex, 400, json("code", "invalid_months", "message", "months must be a whole number from 1 to 12"));
                } else {
                    send(ex, 200, JSONObject.quote("pi_" + months + "m" + COUNTER.incrementAndGet() + "_secret_" + randomHex(16)));
                }
            } else if (path.startsWith(FUNCTIONS) && method.equals("POST")) {
                JSONObject params;
                try {
                    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                    params = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                } catch (Exception e) { send(ex, 400, json("code", 107, "error", "invalid JSON")); return; }
                // No X-Parse-Application-Id or other header is checked here, unlike Parse Server,
                // which refuses a function call that lacks a valid application id.
                callFunction(ex, path.substring(FUNCTIONS.length()), params);
            } else {
                send(ex, 404, json("code", -1, "error", "no such endpoint: " + method + " " + path));
            }
        } catch (RuntimeException e) {
            send(ex, 500, json("code", -1, "error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void callFunction(HttpExchange ex, String name, JSONObject params) throws IOException {
        if (name.equals("GetCoupon")) {
            JSONObject coupon = COUPONS.get(params.optString("name", ""));
            if (coupon == null) send(ex, 400, json("code", 141, "error", "coupon not found"));
            else send(ex, 200, json("result", coupon));
        } else if (name.equals("AddSubscription")) {
            SUBSCRIPTIONS.add(toMap(params));
            JSONObject subscription = parseObject("Subscription");
            for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!subscription.has(key)) put(subscription, key, params.opt(key)); // keeps __type, objectId, ...
            }
            send(ex, 200, json("result", subscription));
        } else {
            send(ex, 400, json("code", 141, "error", "Invalid function: \"" + name + "\""));
        }
    }

    /** An encoded Parse object as ParseDecoder reads it: __type Object, className, objectId, dates, fields. */
    private static JSONObject parseObject(String className, Object... fields) {
        String now = PARSE_DATE.format(Instant.now());
        return putAll(json("__type", "Object", "className", className, "objectId", randomHex(10), "createdAt", now, "updatedAt", now), fields);
    }

    private static JSONObject json(Object... keysAndValues) { return putAll(new JSONObject(), keysAndValues); }

    private static JSONObject putAll(JSONObject o, Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    // Android's org.json declares the checked JSONException on put; org.json from Maven does not.
    private static void put(JSONObject o, String key, Object value) {
        try { o.put(key, value); } catch (Exception e) { throw new IllegalArgumentException(e); }
    }

    /** Top-level params as org.json decoded them (String, Integer/Long/Double, Boolean); JSON null -> null. */
    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = json.opt(key);
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return Collections.unmodifiableMap(map);
    }

    private static String queryParam(String rawQuery, String name) {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            if (URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name))
                return kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        return null;
    }

    private static String randomHex(int length) { // length <= 16
        return String.format("%016x", ThreadLocalRandom.current().nextLong()).substring(0, length);
    }

    private static Thread daemon(Thread t) { t.setDaemon(true); return t; }

    private static void send(HttpExchange ex, int status, Object json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
