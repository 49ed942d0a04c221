// Stand-in for the app's web service, written from the app's callers (the helpers in
// src/main/java/com/talbetix/android/onlineservices/data/helper). Core: server, routing, sessions,
// JSON helpers and the in-memory state loaded from the seed files in stubs/service/seed/.
package standin.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Listens on 127.0.0.1:80 (system properties standin.address, standin.port) and answers every call the app makes, from
 * state held in memory. Seed files are read from stubs/service/seed (system property standin.seed).
 */
public final class StandInService {

    static final ObjectMapper JSON = new ObjectMapper();
    static final String COOKIE = "STANDIN_SESSION";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** One call's work. */
    interface Handler {
        void handle(Call call) throws Exception;
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Handler> restCalls = new HashMap<String, Handler>();
    private static final Set<String> openCalls = new HashSet<String>();
    private static final Map<String, Handler> pages = new HashMap<String, Handler>();
    private static final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private static final Map<String, JsonNode> data = new HashMap<String, JsonNode>();
    private static boolean started;

    private StandInService() {
    }

    /**
     * Starts the service once per JVM. If the port is already served (for instance by a copy of
     * this class in another class loader) it is assumed to be this service and reused.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        int port = Integer.getInteger("standin.port", 80);
        final HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), port), 0);
        } catch (BindException e) {
            started = true;
            return;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in service cannot listen on port " + port, e);
        }
        load(new File(System.getProperty("standin.seed", "stubs/service/seed")));
        SessionCalls.register();
        FeedCalls.register();
        AccountCalls.register();
        CatalogCalls.register();
        LiveCalls.register();
        VenueCalls.register();
        BandCalls.register();
        server.createContext("/", StandInService::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-service");
            t.setDaemon(true);
            return t;
        }));
        // The server's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(server::start, "standin-service-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        started = true;
    }

    /** Starts the service and waits: java -cp ... standin.service.StandInService */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in service on 127.0.0.1:" + Integer.getInteger("standin.port", 80));
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---------------------------------------------------------------- registration

    /** An authenticated call at /rest/name. */
    static void rest(String name, Handler handler) {
        restCalls.put(name, handler);
    }

    /** A call at /rest/name answered without a session. */
    static void open(String name, Handler handler) {
        restCalls.put(name, handler);
        openCalls.add(name);
    }

    /** A plain path (or a path prefix ending in "/") on any host, answered without a session. */
    static void page(String path, Handler handler) {
        pages.put(path, handler);
    }

    // ---------------------------------------------------------------- routing

    private static void serve(HttpExchange exchange) {
        try {
            Call call = new Call(exchange);
            synchronized (LOCK) {
                route(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                new Call(exchange, true).fault(500, "Server", String.valueOf(e));
            } catch (Exception ignored) {
                // the reply may already be on its way
            }
        } finally {
            exchange.close();
        }
    }

    private static void route(Call call) throws Exception {
        String path = call.path;
        if (path.startsWith("/rest/")) {
            String name = path.substring("/rest/".length());
            Handler handler = restCalls.get(name);
            if (handler == null) {
                call.fault(404, "Client", "No such call: " + name);
            } else if (!openCalls.contains(name) && call.user == 0) {
                call.fault(401, "Client", "Not logged in");
            } else {
                handler.handle(call);
            }
            return;
        }
        Handler handler = pages.get(path);
        int second = path.indexOf('/', 1);
        if (handler == null && second > 0) {
            handler = pages.get(path.substring(0, second + 1));
        }
        if (handler == null) {
            call.fault(404, "Client", "Not found: " + path);
        } else {
            handler.handle(call);
        }
    }

    // ---------------------------------------------------------------- sessions

    /** Opens a session for a member and returns its cookie value. */
    static String newSession(int entityId) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, entityId);
        return id;
    }

    private static int sessionUser(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return 0;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE) && sessions.containsKey(pair[1])) {
                    return sessions.get(pair[1]);
                }
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- state

    private static void load(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IllegalStateException("no seed data in " + dir.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File file : files) {
            try {
                JsonNode root = JSON.readTree(file);
                for (String name : iterable(root.getFieldNames())) {
                    data.put(name, root.get(name));
                }
            } catch (IOException e) {
                throw new IllegalStateException("bad seed file " + file, e);
            }
        }
    }

    /** A seeded list, changed in place by the calls. */
    static ArrayNode table(String name) {
        JsonNode node = data.get(name);
        if (node == null) {
            node = JSON.createArrayNode();
            data.put(name, node);
        }
        return (ArrayNode) node;
    }

    /** A seeded object. */
    static JsonNode seed(String name) {
        JsonNode node = data.get(name);
        return node == null ? JSON.createObjectNode() : node;
    }

    /** The first row of a table whose int field equals id, or null. */
    static ObjectNode find(String table, String field, int id) {
        for (JsonNode row : table(table)) {
            if (row.has(field) && row.get(field).asInt() == id) {
                return (ObjectNode) row;
            }
        }
        return null;
    }

    /** The next free id of a table: one more than the largest, at least first. */
    static int nextId(String table, String field, int first) {
        int next = first;
        for (JsonNode row : table(table)) {
            if (row.has(field)) {
                next = Math.max(next, row.get(field).asInt() + 1);
            }
        }
        return next;
    }

    static boolean remove(String table, JsonNode row) {
        ArrayNode rows = table(table);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == row) {
                rows.remove(i);
                return true;
            }
        }
        return false;
    }

    static ObjectNode entity(int entityId) {
        return find("entities", "entityId", entityId);
    }

    static ObjectNode member(int entityId) {
        return find("members", "entityId", entityId);
    }

    /** The display name of an entity, or "" when unknown. */
    static String entityName(int entityId) {
        ObjectNode entity = entity(entityId);
        return entity == null ? "" : text(entity, "name");
    }

    // ---------------------------------------------------------------- JSON and date helpers

    static ObjectNode object() {
        return JSON.createObjectNode();
    }

    static ArrayNode array() {
        return JSON.createArrayNode();
    }

    /** {"name": value} */
    static ObjectNode wrap(String name, JsonNode value) {
        ObjectNode node = object();
        node.put(name, value);
        return node;
    }

    static String text(JsonNode node, String field) {
        JsonNode value = node == null ? null : node.get(field);
        return value == null || value.isNull() ? "" : value.asText();
    }

    static int num(JsonNode node, String field) {
        JsonNode value = node == null ? null : node.get(field);
        return value == null || value.isNull() ? 0 : value.asInt();
    }

    static boolean flag(JsonNode node, String field) {
        JsonNode value = node == null ? null : node.get(field);
        return value != null && value.asBoolean();
    }

    static boolean contains(JsonNode array, int value) {
        if (array != null) {
            for (JsonNode item : array) {
                if (item.asInt() == value) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean contains(JsonNode array, String value) {
        if (array != null) {
            for (JsonNode item : array) {
                if (item.asText().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    static <T> Iterable<T> iterable(java.util.Iterator<T> iterator) {
        List<T> list = new ArrayList<T>();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }

    static LocalDate today() {
        return LocalDate.now();
    }

    /** yyyy-MM-dd of today plus a number of days. */
    static String day(int offset) {
        return today().plusDays(offset).format(DAY);
    }

    /** yyyy-MM-ddTHH:mm:ss of now. */
    static String now() {
        return LocalDateTime.now().withNano(0).format(STAMP);
    }

    // ---------------------------------------------------------------- one request

    /** The request as the handlers see it, and the ways to answer it. */
    static final class Call {
        final HttpExchange exchange;
        final String method;
        final String host;
        final String path;
        final Map<String, String> query = new HashMap<String, String>();
        final String body;
        /** The entity id of the logged-in member, 0 without a live session. */
        final int user;

        Call(HttpExchange exchange) throws IOException {
            this(exchange, false);
        }

        Call(HttpExchange exchange, boolean replyOnly) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            this.host = hostHeader == null ? "" : hostHeader.replaceAll(":\\d+$", "").toLowerCase();
            this.path = exchange.getRequestURI().getRawPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String part : raw.split("&")) {
                    if (part.isEmpty()) {
                        continue;
                    }
                    String[] pair = part.split("=", 2);
                    String name = decode(pair[0]);
                    if (!query.containsKey(name)) {
                        query.put(name, pair.length > 1 ? decode(pair[1]) : "");
                    }
                }
            }
            this.body = replyOnly ? "" : readBody(exchange.getRequestBody());
            this.user = replyOnly ? 0 : sessionUser(exchange);
        }

        private static String readBody(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        /** URL-decodes a query part; a part that is not valid encoding is kept as it came. */
        static String decode(String value) {
            try {
                return URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                return value;
            }
        }

        /** A query value, or null when absent. */
        String q(String name) {
            return query.get(name);
        }

        /** A query value that is present and not empty (the literal "null" counts as absent). */
        String given(String name) {
            String value = query.get(name);
            return value == null || value.trim().isEmpty() || value.equals("null") ? null : value.trim();
        }

        int qInt(String name, int otherwise) {
            try {
                return Integer.parseInt(query.get(name).trim());
            } catch (Exception e) {
                return otherwise;
            }
        }

        double qDouble(String name, double otherwise) {
            try {
                return Double.parseDouble(query.get(name).trim());
            } catch (Exception e) {
                return otherwise;
            }
        }

        /** The request body as JSON (the app posts JSON as text/plain); {} when empty. */
        JsonNode json() throws IOException {
            if (body.trim().isEmpty()) {
                return object();
            }
            return JSON.readTree(body);
        }

        void reply(JsonNode node) throws IOException {
            reply(200, node);
        }

        void reply(int status, JsonNode node) throws IOException {
            send(status, "application/json; charset=UTF-8",
                    JSON.writeValueAsString(node).getBytes(StandardCharsets.UTF_8));
        }

        /** A fault body as the app reads it: {"faultcode":..,"faultdetail":..}. */
        void fault(int status, String code, String detail) throws IOException {
            ObjectNode node = object();
            node.put("faultcode", code);
            node.put("faultstring", detail);
            node.put("faultdetail", detail);
            reply(status, node);
        }

        /** Sends a fixed-length body (never chunked). */
        void send(int status, String type, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        }
    }
}
