/*
 * STAND-IN: a small working replacement for the app's API server (the real one cannot be had) and
 * for the S3 object store the app uploads profile photos to. It keeps its state in memory, seeded
 * from stub-seed.json (stubs/data), and computes every answer from that state.
 *
 * API: JDK HttpServer on 127.0.0.1, base path /m/, JSON names of the app's models, dates ISO-8601
 * UTC, session cookie "sails.sid" set by register and login and ended by logout.
 * S3: a second port served by S3Listener (raw sockets), because the JDK HttpServer rewrites the
 * header name "ETag" as "Etag" and the AWS client reads "ETag" case-sensitively.
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=ie.jallavex.freelance.stub.StubServer
 *            -Dexec.classpathScope=test [-Dexec.args="8089"]
 */
package ie.jallavex.freelance.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class StubServer {

    /* State. Field names are the JSON names of the app's models; transient fields stay server-side. */
    static class Sector { int id; String name; }
    static class Tag { int id; String name; transient int sector; }
    static class Company { int id; String name; }
    static class Job { int id; String jobTitle, jobDescription; Date startDate, endDate; }
    static class Production {
        int id; String title, description, location; Date startDate, endDate; int sector;
        transient int owner; transient Company company;
    }
    static class User {
        int id; String name, phone, email, profilePhoto, description, accessLevel, portfolio;
        List<Date> calendar = new ArrayList<>(); List<Tag> tags = new ArrayList<>();
        List<Job> jobs = new ArrayList<>(); Sector sector; Boolean privateAccount = false;
        transient String password; transient TreeSet<String> busy = new TreeSet<>();
    }
    static class Call {
        int id; User owner; Date startDate, endDate; Sector sector; String title, description, location;
        List<Tag> tags = new ArrayList<>(); Tag role; Production production;
        Company productionCompany; boolean hideProductionCompanyDetails, hideProductionDetails, isCompanyUser;
        transient List<User> applicants = new ArrayList<>();
    }
    static class Device { int id; String deviceToken; Boolean active; transient int user; }
    static class Session { final int userId; final long expires; Session(int u, long e) { userId = u; expires = e; } }

    static final class HttpError extends RuntimeException {
        final int code;
        HttpError(int code, String message) { super(message); this.code = code; }
    }

    private static final long SESSION_SECONDS = 14 * 24 * 3600;

    private final List<Sector> sectors = new ArrayList<>();
    private final List<Tag> tags = new ArrayList<>();
    private final List<Company> companies = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final List<Production> productions = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<Device> devices = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private int nextId = 1000;

    private final Gson gson;
    private HttpServer http;
    private ExecutorService executor;
    private S3Listener s3;

    private StubServer() {
        JsonSerializer<Date> dateOut = (src, type, ctx) -> new JsonPrimitive(iso().format(src));
        JsonDeserializer<Date> dateIn = (json, type, ctx) -> parseDate(json.getAsString());
        gson = new GsonBuilder().disableHtmlEscaping().registerTypeAdapter(Date.class, dateOut).registerTypeAdapter(Date.class, dateIn).create();
    }

    /** Starts the API on port (0 = a free port) and S3 on port + 1 (a free port when port is 0). */
    public static StubServer start(int port) {
        StubServer server = new StubServer();
        server.seed();
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.http.createContext("/", server::handle);
            server.executor = Executors.newCachedThreadPool();
            server.http.setExecutor(server.executor);
            server.http.start();
            server.s3 = new S3Listener(port == 0 ? 0 : port + 1);
        } catch (IOException e) {
            server.stop();
            throw new IllegalStateException("stub server could not start", e);
        }
        return server;
    }

    public String apiUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/m/"; }
    public String s3Endpoint() { return "http://127.0.0.1:" + s3.port(); }

    public void stop() {
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
        if (s3 != null) s3.close();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub API server: " + server.apiUrl());
        System.out.println("Stub S3 endpoint: " + server.s3Endpoint());
        System.out.println("Users: pro@example.com / password1 (pro), crew@example.com / password1, sam@example.com / password1");
        Thread.currentThread().join();
    }

    /** Back to the seed: the tests start each case from it. */
    public synchronized void reset() {
        for (List<?> list : Arrays.asList(sectors, tags, companies, users, productions, calls, devices)) list.clear();
        sessions.clear();
        nextId = 1000;
        seed();
    }

    /* Seed */

    private void seed() {
        InputStream in = StubServer.class.getResourceAsStream("/stub-seed.json");
        if (in == null) throw new IllegalStateException("stub-seed.json is not on the class path");
        JsonObject s = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : s.getAsJsonArray("sectors")) sectors.add(gson.fromJson(e, Sector.class));
        for (JsonElement e : s.getAsJsonArray("tags")) {
            Tag t = gson.fromJson(e, Tag.class);
            t.sector = e.getAsJsonObject().get("sector").getAsInt();
            tags.add(t);
        }
        for (JsonElement e : s.getAsJsonArray("companies")) companies.add(gson.fromJson(e, Company.class));
        for (JsonElement e : s.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.name = str(o, "name"); u.email = str(o, "email"); u.password = str(o, "password");
            u.phone = str(o, "phone"); u.portfolio = str(o, "portfolio"); u.description = str(o, "description");
            u.accessLevel = str(o, "accessLevel");
            u.sector = find(sectors, x -> x.id == o.get("sector").getAsInt());
            for (JsonElement t : o.getAsJsonArray("tags")) u.tags.add(find(tags, x -> x.id == t.getAsInt()));
            for (JsonElement d : o.getAsJsonArray("busyInDays")) u.busy.add(LocalDate.now(ZoneOffset.UTC).plusDays(d.getAsInt()).toString());
            refreshCalendar(u);
            for (JsonElement je : o.getAsJsonArray("jobs")) {
                JsonObject jo = je.getAsJsonObject();
                Job j = new Job();
                j.id = jo.get("id").getAsInt(); j.jobTitle = str(jo, "jobTitle"); j.jobDescription = str(jo, "jobDescription");
                j.startDate = inDays(jo, "startInDays"); j.endDate = inDays(jo, "endInDays");
                u.jobs.add(j);
            }
            users.add(u);
        }
        for (JsonElement e : s.getAsJsonArray("productions")) {
            JsonObject o = e.getAsJsonObject();
            Production p = new Production();
            p.id = o.get("id").getAsInt(); p.title = str(o, "title"); p.description = str(o, "description");
            p.location = str(o, "location"); p.sector = o.get("sector").getAsInt();
            p.startDate = inDays(o, "startInDays"); p.endDate = inDays(o, "endInDays");
            p.owner = o.get("owner").getAsInt();
            p.company = find(companies, x -> x.id == o.get("company").getAsInt());
            productions.add(p);
        }
        for (JsonElement e : s.getAsJsonArray("calls")) {
            JsonObject o = e.getAsJsonObject();
            Call c = newCall(find(users, x -> x.id == o.get("owner").getAsInt()),
                    find(productions, x -> x.id == o.get("production").getAsInt()),
                    find(tags, x -> x.id == o.get("role").getAsInt()));
            c.id = o.get("id").getAsInt();
            c.description = str(o, "description"); c.location = str(o, "location");
            c.startDate = inDays(o, "startInDays"); c.endDate = inDays(o, "endInDays");
            c.hideProductionDetails = o.has("hideProductionDetails");
            c.hideProductionCompanyDetails = o.has("hideProductionCompanyDetails");
            c.isCompanyUser = o.has("isCompanyUser");
            for (JsonElement a : o.getAsJsonArray("applicants")) c.applicants.add(find(users, x -> x.id == a.getAsInt()));
            calls.add(c);
        }
    }

    private Call newCall(User owner, Production p, Tag role) {
        Call c = new Call();
        c.id = nextId++;
        c.owner = owner; c.production = p; c.productionCompany = p.company;
        c.sector = find(sectors, x -> x.id == p.sector);
        c.role = role; c.tags.add(role); c.title = role.name;
        return c;
    }

    /* API */

    /** One request at a time: the state is plain collections. */
    private synchronized void handle(HttpExchange ex) throws IOException {
        int code;
        Object body;
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/m/")) throw new HttpError(404, "Not found");
            String route = ex.getRequestMethod() + " " + path.substring(3).replaceAll("/+$", "");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            JsonObject in = readJson(ex);
            Object[] answer = route(ex, route, query, in);
            code = (Integer) answer[0];
            body = answer[1];
        } catch (RuntimeException e) {
            code = e instanceof HttpError ? ((HttpError) e).code : 400;
            JsonObject err = new JsonObject();
            err.addProperty("error", e.getMessage());
            err.addProperty("status", code);
            body = err;
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object[] route(HttpExchange ex, String route, Map<String, String> q, JsonObject in) {
        String[] seg = route.substring(route.indexOf(' ') + 1).split("/");

        // No session needed for these.
        if (route.equals("POST register")) {
            String email = str(in, "email");
            if (email == null || email.isEmpty() || str(in, "password") == null || str(in, "password").isEmpty())
                throw new HttpError(400, "Email and password are required");
            if (userByEmail(email) != null) throw new HttpError(400, "A user with this email already exists");
            User u = new User();
            u.id = nextId++;
            u.name = str(in, "name"); u.email = email; u.password = str(in, "password");
            u.phone = str(in, "phone"); u.profilePhoto = str(in, "profilePhoto"); u.accessLevel = "basic";
            users.add(u);
            startSession(ex, u);
            return answer(201, u);
        }
        if (route.equals("POST login")) {
            User u = userByEmail(str(in, "email"));
            if (u == null || !u.password.equals(str(in, "password"))) throw new HttpError(401, "Invalid email or password");
            startSession(ex, u);
            return answer(200, u);
        }
        if (route.equals("POST passwordReset")) {
            if (userByEmail(str(in, "email")) == null) throw new HttpError(404, "No user with this email");
            return answer(200, message("A password reset email has been sent"));
        }

        String sid = sessionId(ex);
        Session session = sid == null ? null : sessions.get(sid);
        if (session == null || session.expires < System.currentTimeMillis()) throw new HttpError(403, "You are not permitted to perform this action. Please log in.");
        User me = find(users, x -> x.id == session.userId);

        if (route.equals("GET logout")) {
            sessions.remove(sid);
            String token = q.get("deviceToken");
            for (Device d : devices) if (d.deviceToken.equals(token)) d.active = false;
            ex.getResponseHeaders().add("Set-Cookie", "sails.sid=; Path=/; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT; HttpOnly");
            return answer(200, message("Logged out"));
        }
        if (route.equals("GET appUser/current")) return answer(200, me);
        if (route.equals("GET appUser/search")) {
            String text = q.get("query") == null ? "" : q.get("query").toLowerCase(Locale.ROOT);
            List<User> found = users.stream()
                    .filter(u -> u != me && !u.privateAccount && u.name != null && u.name.toLowerCase(Locale.ROOT).contains(text))
                    .sorted(Comparator.comparing(u -> u.name)).collect(Collectors.toList());
            return answer(200, page(found, q));
        }
        if (route.matches("GET appUser/\\d+")) return answer(200, user(seg[1]));
        if (route.matches("PUT appUser/\\d+")) {
            User u = ownUser(me, seg[1]);
            // Settings sends the private flag alone; the profile form sends the rest.
            if (in.has("email")) u.email = str(in, "email");
            if (in.has("name")) u.name = str(in, "name");
            if (in.has("profilePhoto")) u.profilePhoto = str(in, "profilePhoto");
            if (in.has("phone")) u.phone = str(in, "phone");
            if (in.has("portfolio")) u.portfolio = str(in, "portfolio");
            if (in.has("description")) u.description = str(in, "description");
            if (in.has("privateAccount")) u.privateAccount = in.get("privateAccount").getAsBoolean();
            if (in.has("tags")) setTags(u, in.getAsJsonArray("tags"));
            return answer(200, u);
        }
        if (route.matches("PUT appUser/\\d+/addTags")) {
            User u = ownUser(me, seg[1]);
            setTags(u, in.getAsJsonArray("tagIds"));
            if (in.has("sector")) u.sector = sector(id(in.get("sector")));
            return answer(200, u);
        }
        if (route.matches("PUT appUser/\\d+/updatecalendar")) {
            User u = ownUser(me, seg[1]);
            for (JsonElement d : in.getAsJsonArray("days")) {
                String day = LocalDate.parse(d.getAsString()).toString();
                if (!u.busy.remove(day)) u.busy.add(day);
            }
            refreshCalendar(u);
            return answer(200, u);
        }
        if (route.equals("GET v2/sectors")) return answer(200, sectors);
        if (route.equals("GET tags")) {
            int sector = Integer.parseInt(q.get("sector"));
            return answer(200, tags.stream().filter(t -> t.sector == sector).collect(Collectors.toList()));
        }
        if (route.equals("GET tag/count")) {
            List<Integer> ids = new ArrayList<>();
            for (JsonElement e : new JsonParser().parse(q.get("tagIds")).getAsJsonArray()) ids.add(e.getAsInt());
            JsonObject count = new JsonObject();
            count.addProperty("count", users.stream().filter(u -> u.tags.stream().anyMatch(t -> ids.contains(t.id))).count());
            return answer(200, count);
        }
        if (route.equals("GET v2/productions"))
            return answer(200, productions.stream().filter(p -> p.owner == me.id).collect(Collectors.toList()));
        if (route.equals("GET v2/calls"))
            return answer(200, callPage(c -> c.owner != me && c.endDate.after(new Date()), me, q));
        if (route.equals("GET calls/appliedTo")) return answer(200, callPage(c -> c.applicants.contains(me), me, q));
        if (route.equals("GET calls/created")) return answer(200, callPage(c -> c.owner == me, me, q));
        if (route.equals("POST v2/calls")) {
            Production p = find(productions, x -> x.id == in.get("production").getAsInt());
            Tag role = find(tags, x -> x.id == in.get("role").getAsInt());
            if (p == null || p.owner != me.id) throw new HttpError(400, "Unknown production");
            if (role == null) throw new HttpError(400, "Unknown role");
            Call c = newCall(me, p, role);
            if (str(in, "title") != null) c.title = str(in, "title");
            c.description = str(in, "description"); c.location = str(in, "location");
            c.startDate = date(in, "startDate"); c.endDate = date(in, "endDate");
            calls.add(c);
            return answer(201, callJson(c, me, false));
        }
        if (route.matches("PUT v2/calls/\\d+")) {
            Call c = ownCall(me, seg[2]);
            if (in.has("description")) c.description = str(in, "description");
            if (in.has("location")) c.location = str(in, "location");
            if (in.has("startDate")) c.startDate = date(in, "startDate");
            if (in.has("endDate")) c.endDate = date(in, "endDate");
            return answer(200, callJson(c, me, true));
        }
        if (route.matches("GET call/\\d+")) return answer(200, callJson(call(seg[1]), me, true));
        if (route.matches("DELETE call/\\d+")) {
            calls.remove(ownCall(me, seg[1]));
            return answer(200, message("Call deleted"));
        }
        if (route.matches("PUT call/\\d+/apply")) {
            Call c = call(seg[1]);
            if (!c.applicants.contains(me)) c.applicants.add(me);
            return answer(200, callJson(c, me, false));
        }
        if (route.matches("PUT call/\\d+/unapply")) {
            Call c = call(seg[1]);
            c.applicants.remove(me);
            return answer(200, callJson(c, me, false));
        }
        if (route.matches("GET call/\\d+/applicants")) return answer(200, page(call(seg[1]).applicants, q));
        if (route.equals("POST job")) {
            Job j = new Job();
            j.id = nextId++;
            fillJob(j, in);
            me.jobs.add(j);
            return answer(201, j);
        }
        if (route.matches("PUT job/\\d+")) {
            Job j = ownJob(me, seg[1]);
            fillJob(j, in);
            return answer(200, j);
        }
        if (route.matches("DELETE job/\\d+")) {
            me.jobs.remove(ownJob(me, seg[1]));
            return answer(200, message("Job deleted"));
        }
        if (route.equals("POST push/register")) {
            String token = str(in, "deviceToken");
            Device d = find(devices, x -> x.deviceToken.equals(token));
            if (d == null) {
                d = new Device();
                d.id = nextId++;
                d.deviceToken = token;
                devices.add(d);
            }
            d.user = me.id;
            d.active = !in.has("active") || in.get("active").getAsBoolean();
            return answer(200, d);
        }
        if (route.matches("PUT device/\\d+")) {
            Device d = find(devices, x -> x.id == Integer.parseInt(seg[1]) && x.user == me.id);
            if (d == null) throw new HttpError(404, "No such device");
            if (in.has("pushEnabled")) d.active = in.get("pushEnabled").getAsBoolean();
            return answer(200, d);
        }
        throw new HttpError(404, "Not found: " + route);
    }

    /* Helpers for the routes */

    private static Object[] answer(int code, Object body) { return new Object[]{code, body}; }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private void startSession(HttpExchange ex, User u) {
        String sid = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() + SESSION_SECONDS * 1000;
        sessions.put(sid, new Session(u.id, expires));
        String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusSeconds(SESSION_SECONDS));
        ex.getResponseHeaders().add("Set-Cookie", "sails.sid=" + sid + "; Path=/; Expires=" + date + "; Max-Age=" + SESSION_SECONDS + "; HttpOnly");
    }

    private static String sessionId(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sails.sid")) return kv[1];
            }
        }
        return null;
    }

    private User userByEmail(String email) {
        return email == null ? null : find(users, u -> email.equalsIgnoreCase(u.email));
    }

    private User user(String id) {
        User u = find(users, x -> x.id == Integer.parseInt(id));
        if (u == null) throw new HttpError(404, "No such user");
        return u;
    }

    private User ownUser(User me, String id) {
        User u = user(id);
        if (u != me) throw new HttpError(403, "You can only change your own profile");
        return u;
    }

    private Call call(String id) {
        Call c = find(calls, x -> x.id == Integer.parseInt(id));
        if (c == null) throw new HttpError(404, "No such call");
        return c;
    }

    private Call ownCall(User me, String id) {
        Call c = call(id);
        if (c.owner != me) throw new HttpError(403, "Only the owner can change this call");
        return c;
    }

    private Job ownJob(User me, String id) {
        int jobId = Integer.parseInt(id);
        Job j = find(me.jobs, x -> x.id == jobId);
        if (j == null) throw new HttpError(404, "No such job of yours");
        return j;
    }

    private void fillJob(Job j, JsonObject in) {
        j.jobTitle = str(in, "jobTitle");
        j.jobDescription = str(in, "jobDescription");
        j.startDate = date(in, "startDate");
        j.endDate = date(in, "endDate");
    }

    private Sector sector(int id) {
        Sector s = find(sectors, x -> x.id == id);
        if (s == null) throw new HttpError(400, "Unknown sector");
        return s;
    }

    /** Takes tag ids or tag objects ({"id": ...}). */
    private void setTags(User u, JsonArray list) {
        u.tags = new ArrayList<>();
        for (JsonElement e : list) {
            int id = id(e);
            Tag t = find(tags, x -> x.id == id);
            if (t == null) throw new HttpError(400, "Unknown tag " + id);
            u.tags.add(t);
        }
    }

    private static int id(JsonElement e) {
        return e.isJsonObject() ? e.getAsJsonObject().get("id").getAsInt() : e.getAsInt();
    }

    /** Busy days are sent as dates at noon UTC, so they fall on the same day in any time zone within 11 hours of UTC. */
    private static void refreshCalendar(User u) {
        u.calendar = new ArrayList<>();
        for (String day : u.busy) u.calendar.add(Date.from(LocalDate.parse(day).atTime(12, 0).toInstant(ZoneOffset.UTC)));
    }

    private JsonObject callJson(Call c, User me, boolean withReplies) {
        JsonObject o = gson.toJsonTree(c).getAsJsonObject();
        o.addProperty("repliesCount", c.applicants.size());
        o.addProperty("userHasReplied", c.applicants.contains(me));
        if (withReplies) o.add("replies", gson.toJsonTree(c.applicants));
        return o;
    }

    private List<JsonObject> callPage(Predicate<Call> which, User me, Map<String, String> q) {
        List<Call> found = calls.stream().filter(which).sorted(Comparator.comparing(c -> c.startDate)).collect(Collectors.toList());
        return page(found, q).stream().map(c -> callJson(c, me, false)).collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> list, Map<String, String> q) {
        int skip = q.containsKey("skip") ? Integer.parseInt(q.get("skip")) : 0;
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : Integer.MAX_VALUE;
        return list.stream().skip(skip).limit(limit).collect(Collectors.toList());
    }

    private static <T> T find(List<T> list, Predicate<T> p) {
        return list.stream().filter(p).findFirst().orElse(null);
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private Date date(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? parseDate(o.get(name).getAsString()) : null;
    }

    private static Date inDays(JsonObject o, String name) {
        return Date.from(LocalDate.now(ZoneOffset.UTC).plusDays(o.get(name).getAsInt()).atTime(9, 0).toInstant(ZoneOffset.UTC));
    }

    private static SimpleDateFormat iso() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static Date parseDate(String s) {
        try {
            return iso().parse(s);
        } catch (ParseException e) {
            return Date.from(java.time.OffsetDateTime.parse(s).toInstant());
        }
    }

    private static JsonObject readJson(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

}
