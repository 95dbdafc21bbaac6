package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's servers, which can't be had here: one small HTTP server (the JDK's) on this
 * machine that answers every host the app builds from R.string.real_domain (act. for index.php
 * actions, api2. for the account pages, gateway. for the protocol library's stand-in, stats., and the
 * plain host for the update file and web pages). A hosts file given to the JVM points those names at
 * 127.0.0.1. Answers are computed from the requests and the state kept here: in memory, or in a file
 * when a data folder is given (the launcher keeps one between runs).
 */
public final class StandInServer {

    /** One request: its host's first label ("act", "api2", "gateway", ... or "" for the plain host). */
    public static final class Request {
        public final String site;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        /** The cookies the client sent; those put in setCookies go back to it. */
        public final Map<String, String> cookies = new LinkedHashMap<String, String>();
        public final Map<String, String> setCookies = new LinkedHashMap<String, String>();

        Request(String site, String path) {
            this.site = site;
            this.path = path;
        }

        public String get(String name) {
            return params.get(name);
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /** An answer: a body and its content type. */
    public interface Endpoint {
        Object answer(Request request) throws Exception;
    }

    private final HttpServer http;
    private final String realDomain;
    private final File stateFile;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    public final State state;

    /**
     * @param realDomain the app's R.string.real_domain ("host:port"); the server listens on its port.
     * @param dataDir where the state is kept between runs, or null to keep it in memory only.
     */
    public StandInServer(String realDomain, File dataDir) throws IOException {
        this.realDomain = realDomain;
        int colon = realDomain.lastIndexOf(':');
        int port = colon < 0 ? 80 : Integer.parseInt(realDomain.substring(colon + 1));
        this.stateFile = dataDir == null ? null : new File(dataDir, "server-state.json");
        this.state = stateFile != null && stateFile.exists()
                ? gson.fromJson(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8), State.class)
                : new State();
        // Listens where the app looks for it: the address the JVM's hosts file gives the domain.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(realDomain.replaceFirst(":\\d+$", "")), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(workers);
        Accounts accounts = new Accounts(this);
        accounts.register();
        new Rooms(this).register();
        new SmsCodes(this).register();
        Songs songs = new Songs(this);
        songs.register();
        new Content(this).register();
        new Messages(this, accounts).register();
        new Web(this).register();
        new Social(this, songs).register();
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    /**
     * key: "act:<action>" for index.php actions, "api2:<page>" for *.php pages, else "<site>:<path>".
     * Returns the endpoint it replaces, if any.
     */
    public Endpoint on(String key, Endpoint endpoint) {
        return endpoints.put(key, endpoint);
    }

    /** The endpoint answering this key, for a test that wraps it (a server that misses an answer). */
    public Endpoint endpoint(String key) {
        return endpoints.get(key);
    }

    /** Writes the state to its file, when the server keeps one. */
    public synchronized void save() {
        if (stateFile == null) {
            return;
        }
        try {
            stateFile.getParentFile().mkdirs();
            Files.write(stateFile.toPath(), gson.toJson(state).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url(String site, String path) {
        return "http://" + (site.isEmpty() ? "" : site + ".") + realDomain + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String name = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String base = realDomain.replaceFirst(":\\d+$", "");
        String site = name.endsWith("." + base) ? name.substring(0, name.length() - base.length() - 1) : "";
        Request request = new Request(site, exchange.getRequestURI().getPath());
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        for (String cookie : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String pair : cookie.split(";\\s*")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
        }
        Endpoint endpoint = endpoints.get(key(request));
        int status = 200;
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        try {
            Object answer;
            synchronized (this) {
                answer = endpoint != null ? endpoint.answer(request)
                        : state.files.containsKey(request.path) ? java.util.Base64.getDecoder().decode(state.files.get(request.path)) : null;
            }
            if (answer == null) {
                status = 404;
                out = ("no stand-in for " + key(request)).getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                out = (byte[]) answer;
                contentType = "application/octet-stream";
                // A file host resumes a download from where the caller's part stops (Range: bytes=N-).
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null && range.matches("bytes=\\d+-")) {
                    int from = (int) Math.min(Long.parseLong(range.substring(6, range.length() - 1)), out.length);
                    status = from >= out.length && out.length > 0 ? 416 : from > 0 ? 206 : 200;
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (out.length - 1) + "/" + out.length);
                    out = java.util.Arrays.copyOfRange(out, from, out.length);
                }
            } else {
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
                if (answer instanceof String && !((String) answer).startsWith("{") && !((String) answer).startsWith("[")) {
                    contentType = "text/html; charset=utf-8";
                }
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        for (Map.Entry<String, String> cookie : request.setCookies.entrySet()) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie.getKey() + "=" + cookie.getValue() + "; Path=/");
        }
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String key(Request request) {
        if (request.path.equals("/index.php")) {
            return request.site + ":" + request.get("action");
        }
        if (request.site.equals("api2") && request.path.endsWith(".php")) {
            return "api2:" + request.path.substring(1, request.path.length() - 4);
        }
        return request.site + ":" + request.path;
    }

    // ---- answers in the envelopes the app reads ----

    /** index.php success: an empty error, no code. */
    public static JSONObject ok(Object data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("response_status", new JSONObject().put("error", ""));
        json.put("response_data", data == null ? JSONObject.NULL : data);
        return json;
    }

    /** index.php failure: a code and its message. */
    public static JSONObject fail(int code, String error) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("response_status", new JSONObject().put("code", code).put("error", error));
        json.put("response_data", JSONObject.NULL);
        return json;
    }

    /** api2 pages: {"rescode":n,"message":s} plus the given fields. */
    public static JSONObject rescode(int code, String message) throws JSONException {
        return new JSONObject().put("rescode", code).put("message", message);
    }

    public static JSONArray array(Iterable<?> items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item);
        }
        return array;
    }

    // ---- request parsing ----

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Text parts become params, parts with a filename become files. */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                request.files.put(name.group(1), bytes);
            } else {
                request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
