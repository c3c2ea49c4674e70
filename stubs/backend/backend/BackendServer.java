// Stand-in for the app's backend server (which can't be had here): a small working replacement on 127.0.0.1,
// state in memory, seeded from seed.json beside this file. Routes live in the *Routes classes of this package.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    /** A route answers a call with a JSONObject (sent as JSON), a String (sent as is) or a byte[] (sent raw). */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** One request: path is relative to /api/ without a leading slash; vars are the {name} parts of the route. */
    public static final class Call {
        public String method;
        public String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, String> vars = new HashMap<>();
        public JSONObject json = new JSONObject();
        public byte[] body = new byte[0];
        public String token = "";
        /** The user whose token this is, or null when the token is unknown. */
        public JSONObject user;

        /** A value of the form body, the query or the JSON body, in that order. */
        public String param(String name) {
            if (form.containsKey(name)) return form.get(name);
            if (query.containsKey(name)) return query.get(name);
            return json.has(name) && !json.isNull(name) ? json.opt(name).toString() : null;
        }
    }

    private static final class Entry {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Route route;

        Entry(String method, Pattern pattern, List<String> names, Route route) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.route = route;
        }
    }

    public final Store store;
    private final HttpServer http;
    private final List<Entry> routes = new ArrayList<>();
    /** Requests served, as "METHOD path". */
    private final List<String> served = new ArrayList<>();

    private BackendServer() throws IOException {
        store = Store.seeded();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        CoreRoutes.register(this);
        HoursRoutes.register(this);
        VoucherRoutes.register(this);
        WorkflowRoutes.register(this);
    }

    /** Starts a fresh replacement on a free port of 127.0.0.1. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        return server;
    }

    /** The base URL the app's UserData.getServerHost() is to answer. */
    public String apiUrl() {
        return baseUrl() + "api/";
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a route; path is relative to /api/ and may hold {name} parts, e.g. "wf/task/{id}/approve". */
    public void route(String method, String path, Route route) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        StringBuffer regex = new StringBuffer();
        while (m.find()) {
            names.add(m.group(1));
            m.appendReplacement(regex, "([^/]+)");
        }
        m.appendTail(regex);
        routes.add(new Entry(method, Pattern.compile(regex.toString()), names, route));
    }

    /** Registers a route outside /api/ (full path without the leading slash), e.g. an upload URL. */
    public void rawRoute(String method, String path, Route route) {
        route(method, "/" + path, route);
    }

    /** How many "METHOD path" requests were served (tests observe requests that leave no state). */
    public int calls(String methodAndPath) {
        synchronized (store) {
            return java.util.Collections.frequency(served, methodAndPath);
        }
    }

    public static JSONObject ok() {
        return status(0);
    }

    public static JSONObject status(int status) {
        try {
            return new JSONObject().put("status", status);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Call call = new Call();
            call.method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            call.path = path.startsWith("/api/") ? path.substring(5) : path;
            parse(ex.getRequestURI().getRawQuery(), call.query);
            call.body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(call.body, StandardCharsets.UTF_8);
            if (type.contains("json") && !text.trim().isEmpty()) call.json = new JSONObject(text);
            else if (type.contains("form")) parse(text, call.form);
            String token = ex.getRequestHeaders().getFirst("token");
            call.token = token == null ? "" : token;
            synchronized (store) {
                call.user = store.userByToken(call.token);
                served.add(call.method + " " + call.path);
                Object reply = dispatch(call);
                if (reply == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else if (reply instanceof byte[]) {
                    send(ex, 200, "application/octet-stream", (byte[]) reply);
                } else {
                    send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object dispatch(Call call) throws Exception {
        for (Entry e : routes) {
            if (!e.method.equals(call.method)) continue;
            Matcher m = e.pattern.matcher(call.path);
            if (!m.matches()) continue;
            for (int i = 0; i < e.names.size(); i++) call.vars.put(e.names.get(i), m.group(i + 1));
            return e.route.handle(call);
        }
        return null;
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
