/*
 * TimetableServer: a stand-in for the school's timetable server, for running and testing the app
 * here (the real server is not reachable). It is a small HTTP server (JDK com.sun.net.httpserver
 * plus Gson) that answers the requests RemoteDatabase sends, with sample data from
 * stubs/timetable-data.json.
 *
 * Protocol (as RemoteDatabase builds it):
 *   POST (GET also accepted) <base>/?r=<URL-encoded JSON {"t": key, "f": function, "p": [params],
 *   "o": organization}>&c=0  ->  200, a JSON array, "application/json; charset=utf-8".
 *   No r parameter (e.g. the bodiless probe POST of isServerAlive())  ->  200 with body "[]".
 *   Unknown function, bad JSON or bad parameters  ->  400 (the app's request() then gives null).
 *   t and o are accepted whatever they hold.
 *
 * Functions (p is a JSON array; numbers may come as 1.0 and are compared as ints):
 *   getAllPrograms                      all programs
 *   getBranches(programId[, year])      branches of the program (of that year only, when given)
 *   getBranchGroups(branchId)           groups whose branch_id matches
 *   getScheduleForGroups([groupIds])    schedule rows whose group_id is in the list
 *   getScheduleForTutor(tutorId)        schedule rows whose tutor_ids contain the tutor
 *   getReservationsForGroups([groupIds]) reservations whose group_ids meet the list
 *   getReservationsForTutor(tutorId)    reservations whose tutor_ids contain the tutor
 *   getHolidays                         all holidays
 *   getAllPinnedEvents(1 | 0)           1: all; 0: only those whose "to" (epoch s) is not yet past
 *   getAllTutors                        all tutors
 * Rows are returned as they stand in the data file; extra keys (tutor_ids, group_ids) are ignored
 * by the app.
 *
 * Data file lookup, first match wins (read once, at start):
 *   1. the path in system property "timetable.data", if set;
 *   2. the file stubs/timetable-data.json relative to the working directory (the repository root,
 *      which is the working directory both for `java -cp ...` run from the root and for Maven tests);
 *   3. the class-path resource /timetable-data.json (present when the stubs/ folder itself is on
 *      the class path, e.g. as a test resource directory).
 *
 * Use: TimetableServer s = TimetableServer.start(0); ... "http://127.0.0.1:" + s.getPort() + "/"
 *      ... s.stop();
 * Or run: java -cp <classes>:<gson.jar> com.teldenex.urnik.stubs.TimetableServer [port]
 *      (default port 8089; binds 127.0.0.1 only; runs until killed).
 */
package com.teldenex.urnik.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TimetableServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String DATA_PROPERTY = "timetable.data";
    public static final String DATA_FILE = "stubs/timetable-data.json";
    public static final String DATA_RESOURCE = "/timetable-data.json";

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;

    private TimetableServer(HttpServer server, ExecutorService executor, JsonObject data) {
        this.server = server;
        this.executor = executor;
        this.data = data;
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). Throws UncheckedIOException on failure. */
    public static TimetableServer start(int port) {
        try {
            JsonObject data = loadData();
            HttpServer http = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "timetable-stub");
                t.setDaemon(true);
                return t;
            });
            TimetableServer s = new TimetableServer(http, executor, data);
            http.createContext("/", s::handle);
            http.setExecutor(executor);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        TimetableServer s = start(port);
        System.out.println("Timetable stand-in server at http://127.0.0.1:" + s.getPort() + "/");
        // The HttpServer dispatcher thread is not a daemon, so the JVM runs until killed.
    }

    // ---- data ----

    private static JsonObject loadData() throws IOException {
        String prop = System.getProperty(DATA_PROPERTY);
        if (prop != null && !prop.isEmpty()) {
            return readFile(Paths.get(prop));
        }
        Path file = Paths.get(DATA_FILE);
        if (Files.isRegularFile(file)) {
            return readFile(file);
        }
        InputStream in = TimetableServer.class.getResourceAsStream(DATA_RESOURCE);
        if (in != null) {
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        }
        throw new IOException("timetable data not found: set -D" + DATA_PROPERTY
                + ", or run from the repository root (" + DATA_FILE + "), or put "
                + DATA_RESOURCE + " on the class path");
    }

    private static JsonObject readFile(Path p) throws IOException {
        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private JsonArray table(String name) {
        JsonElement e = data.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            if (!"POST".equals(method) && !"GET".equals(method)) {
                send(ex, 405, "[]");
                return;
            }
            ex.getRequestBody().readAllBytes(); // the app sends no body; drain whatever comes
            String r = queryParam(ex.getRequestURI().getRawQuery(), "r");
            if (r == null) {
                send(ex, 200, "[]");
                return;
            }
            JsonArray result;
            try {
                result = answer(JsonParser.parseString(r).getAsJsonObject());
            } catch (RuntimeException bad) { // bad JSON, missing/ill-typed params, unknown function
                send(ex, 400, "[]");
                return;
            }
            System.out.println("stand-in: " + r + " -> " + result.size() + " rows");
            send(ex, 200, result.toString());
        } finally {
            ex.close();
        }
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- functions ----

    private JsonArray answer(JsonObject req) {
        String f = req.get("f").getAsString();
        JsonElement pe = req.get("p");
        JsonArray p = pe == null || pe.isJsonNull() ? new JsonArray() : pe.getAsJsonArray();
        switch (f) {
            case "getAllPrograms":
                return table("programs");
            case "getAllTutors":
                return table("tutors");
            case "getHolidays":
                return table("holidays");
            case "getBranches": {
                int programId = intAt(p, 0);
                Integer year = p.size() > 1 ? intAt(p, 1) : null;
                JsonArray out = new JsonArray();
                for (JsonElement b : table("branches")) {
                    JsonObject o = b.getAsJsonObject();
                    if (asInt(o.get("program_id")) == programId
                            && (year == null || asInt(o.get("year")) == year)) {
                        out.add(o);
                    }
                }
                return out;
            }
            case "getBranchGroups":
                return whereEquals(table("groups"), "branch_id", intAt(p, 0));
            case "getScheduleForGroups":
                return whereIn(table("schedule"), "group_id", idList(p));
            case "getScheduleForTutor":
                return whereListMeets(table("schedule"), "tutor_ids", Set.of(intAt(p, 0)));
            case "getReservationsForGroups":
                return whereListMeets(table("reservations"), "group_ids", idList(p));
            case "getReservationsForTutor":
                return whereListMeets(table("reservations"), "tutor_ids", Set.of(intAt(p, 0)));
            case "getAllPinnedEvents": {
                boolean all = p.size() == 0 || intAt(p, 0) != 0;
                if (all) return table("pinned_events");
                long now = System.currentTimeMillis() / 1000;
                JsonArray out = new JsonArray();
                for (JsonElement e : table("pinned_events")) {
                    if (e.getAsJsonObject().get("to").getAsLong() >= now) out.add(e);
                }
                return out;
            }
            default:
                throw new IllegalArgumentException("unknown function " + f);
        }
    }

    private static int asInt(JsonElement e) {
        double d = e.getAsDouble();
        if (d != Math.rint(d)) throw new IllegalArgumentException("not an integer: " + e);
        return (int) d;
    }

    private static int intAt(JsonArray p, int i) {
        return asInt(p.get(i)); // IndexOutOfBoundsException when missing -> 400
    }

    /** [[1,2]] as the app sends it; a flat [1,2] is accepted too. */
    private static Set<Integer> idList(JsonArray p) {
        JsonArray ids = p.size() > 0 && p.get(0).isJsonArray() ? p.get(0).getAsJsonArray() : p;
        if (p.size() == 0) throw new IllegalArgumentException("missing id list");
        Set<Integer> out = new HashSet<>();
        for (JsonElement e : ids) out.add(asInt(e));
        return out;
    }

    private static JsonArray whereEquals(JsonArray rows, String key, int value) {
        return whereIn(rows, key, Set.of(value));
    }

    private static JsonArray whereIn(JsonArray rows, String key, Set<Integer> values) {
        JsonArray out = new JsonArray();
        for (JsonElement r : rows) {
            JsonElement v = r.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && values.contains(asInt(v))) out.add(r);
        }
        return out;
    }

    private static JsonArray whereListMeets(JsonArray rows, String key, Set<Integer> values) {
        JsonArray out = new JsonArray();
        for (JsonElement r : rows) {
            JsonElement v = r.getAsJsonObject().get(key);
            if (v == null || !v.isJsonArray()) continue;
            for (JsonElement id : v.getAsJsonArray()) {
                if (values.contains(asInt(id))) {
                    out.add(r);
                    break;
                }
            }
        }
        return out;
    }
}
