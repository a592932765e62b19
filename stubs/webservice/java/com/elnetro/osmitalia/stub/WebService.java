/*
 * Stand-in for the app's web service, https://app.training.example/web/web-service/NAME (the token call that
 * utils.LoginHelper makes and the 38 calls of utils.VolleyRequest), for the hosts its media and PDFs live on
 * (app.training.example/media, docs.example, portal.example, app.example) and for the Vimeo API's
 * GET /videos/{id} on api.vimeo.com. It serves HTTPS on 127.0.0.1:443 with its own certificate (keystore.jks);
 * the JVMs that use it get -Djdk.net.hosts.file=stubs/webservice/hosts and the trust store truststore.jks.
 * The catalogue comes from data.json, media from media/; users, goals, progress, orders and the rest live in
 * memory (State). Not part of the app: compiled for the tests and the start only.
 * Run alone: stubs/webservice/run.sh
 */
package com.elnetro.osmitalia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static com.elnetro.osmitalia.stub.State.list;
import static com.elnetro.osmitalia.stub.State.num;
import static com.elnetro.osmitalia.stub.State.obj;
import static com.elnetro.osmitalia.stub.State.str;

/**
 * serve handles every request through one handler and checks in this order: a queued answer in
 * nextAnswer, then the api.vimeo.com host, then POSTs under /web/web-service/, then GETs for
 * files; any other request gets 405. api reads a JSON or multipart body and gives out bearer
 * tokens on the token call. For any other name it checks the token, then looks the name up in
 * CALLS. The calls run one at a time under the State lock. A Reply they throw supplies the status
 * and body, and an IllegalArgumentException becomes a 400. start must run first, because the calls
 * read the static state it loads.
 */
public class WebService {
    static final String BASE = "https://app.training.example";
    private static final String API = "/web/web-service/";
    private static final Map<String, Function<Map<String, Object>, Map<String, Object>>> CALLS = new HashMap<>();
    private static Path dir;
    private static State state;
    private static HttpsServer server;
    /**
     * A test's own answer for the next request of a call name ("save-order") or path
     * ("/videos/76979871"): a JSON body comes back with 200, any other text (an error page) with
     * 500. Used once, then the service answers again.
     */
    public static final Map<String, String> nextAnswer = new java.util.concurrent.ConcurrentHashMap<>();

    static {
        CALLS.put("login", WebService::login);
        CALLS.put("home", WebService::home);
        CALLS.put("get-training", WebService::getTraining);
        CALLS.put("like", q -> mark(q, true));
        CALLS.put("favorite", q -> mark(q, false));
        CALLS.put("log", q -> ok("log", state.log("log", q)));
        CALLS.put("log-course-lesson", WebService::logLesson);
        CALLS.put("log-lesson-offline", q -> offline(q, WebService::logLesson));
        CALLS.put("log-route-lesson-offline", q -> offline(q, WebService::logRouteLesson));
        CALLS.put("get-explore", WebService::explore);
        CALLS.put("get-course", WebService::getCourse);
        CALLS.put("get-routes", WebService::getRoutes);
        CALLS.put("get-user-routes", WebService::getUserRoutes);
        CALLS.put("save-user-route", WebService::saveGoal);
        CALLS.put("delete-user-route", q -> user(q, "idUser").goals.remove(num(q, "idRoute")) == null ? fail("Obiettivo non trovato") : ok());
        CALLS.put("send-mail-registration", WebService::resendMail);
        CALLS.put("change-route-reminder", WebService::reminder);
        CALLS.put("change-all-reminder", WebService::reminder);
        CALLS.put("get-user-route-detail", WebService::routeDetail);
        CALLS.put("log-route-lesson", WebService::logRouteLesson);
        CALLS.put("get-user-detail", q -> {
            State.User u = user(q, "userid");
            return ok("user", state.userData(u), "remaining_days", State.remainingDays(u));
        });
        CALLS.put("register-user", WebService::register);
        CALLS.put("check-email-unique", q -> state.userByEmail(str(q, "email")) == null ? ok() : fail("Email già registrata"));
        CALLS.put("edit-profile", WebService::editProfile);
        CALLS.put("support", WebService::support);
        CALLS.put("edit-bill-data", WebService::editBillData);
        CALLS.put("get-bill-data", q -> ok("bill_data", user(q, "userid").billData, "nations", state.data.get("nations")));
        CALLS.put("recover-password", WebService::recoverPassword);
        CALLS.put("get-test", q -> ok("test", state.test(found(state.tests, num(q, "testid"), "Test non trovato"))));
        CALLS.put("save-user-test", WebService::saveTest);
        CALLS.put("save-order", WebService::saveOrder);
        CALLS.put("get-passes", q -> ok("data", state.data.get("passes")));
        CALLS.put("logout", q -> {
            user(q, "userid").appid = null;
            return ok();
        });
        CALLS.put("get-stripe-code", WebService::stripeCode);
        CALLS.put("get-user-passes", WebService::userPasses);
        CALLS.put("get-demo-message", q -> ok("message", state.data.get("demo_message")));
        CALLS.put("get-notifications", q -> {
            List<Map<String, Object>> ns = new ArrayList<>(state.notifications);
            ns.sort(Comparator.comparing((Map<String, Object> n) -> str(n, "date")).reversed());
            return ok("notifications", ns);
        });
        CALLS.put("search-tags", WebService::search);
    }

    /** Starts the stand-in once (later calls do nothing); its threads are daemons. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            dir = Paths.get(System.getProperty("stub.dir", "stubs/webservice")).toAbsolutePath();
            state = new State(dir);
            KeyStore ks = KeyStore.getInstance("JKS");
            try (FileInputStream in = new FileInputStream(dir.resolve("keystore.jks").toFile())) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", WebService::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "web-service-stand-in");
                t.setDaemon(true);
                return t;
            }));
            // the server's dispatcher thread is a daemon when it is started from one
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("web-service stand-in could not start", e);
        }
    }

    /** The stand-in's in-memory state (started if it was not). */
    public static State state() {
        start();
        return state;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("web-service stand-in: https://app.training.example on 127.0.0.1:443 (" + dir + ")");
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            String own = nextAnswer.remove(path.startsWith(API) ? path.substring(API.length()) : path);
            if (own != null) {
                boolean json = own.startsWith("{");
                send(ex, json ? 200 : 500, json ? "application/json" : "text/html", own.getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("api.vimeo.com")) vimeo(ex, path);
            else if (path.startsWith(API) && ex.getRequestMethod().equals("POST")) api(ex, path.substring(API.length()), body);
            else if (ex.getRequestMethod().equals("GET")) file(ex, path);
            else send(ex, 405, "application/json", Json.write(fail("Metodo non ammesso")).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", Json.write(fail("Errore interno: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void api(HttpExchange ex, String name, byte[] body) throws IOException {
        int status = 200;
        Map<String, Object> answer;
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        synchronized (state) {
            try {
                Map<String, Object> q = type.startsWith("multipart/form-data") ? multipart(type, body)
                        : body.length == 0 ? new LinkedHashMap<>() : obj(Json.parse(new String(body, StandardCharsets.UTF_8)));
                if (name.equals("token")) {
                    if (!str(q, "grant_type").equals("client_credentials")) throw new Reply(400, map("error", "unsupported_grant_type"));
                    String token = UUID.randomUUID().toString().replace("-", "");
                    state.tokens.add(token);
                    answer = map("access_token", token, "token_type", "Bearer");
                } else if (!auth.startsWith("Bearer ") || !state.tokens.contains(auth.substring(7))) {
                    throw new Reply(401, fail("Token non valido"));
                } else if (!CALLS.containsKey(name)) {
                    throw new Reply(404, fail("Chiamata sconosciuta: " + name));
                } else {
                    answer = CALLS.get(name).apply(q);
                }
            } catch (Reply r) {
                status = r.status;
                answer = r.body;
            } catch (IllegalArgumentException e) {
                status = 400;
                answer = fail(e.getMessage());
            }
        }
        send(ex, status, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * No Authorization header is checked here, whereas the Vimeo API answers only authenticated
     * requests.
     */
    private static void vimeo(HttpExchange ex, String path) throws IOException {
        Map<String, Object> v = path.startsWith("/videos/") ? state.videos.get(path.substring(8)) : null;
        if (v == null) {
            send(ex, 404, "application/json", Json.write(map("error", "Video non trovato")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String media = BASE + "/media/video/";
        Map<String, Object> hls = map("quality", "hls", "link", media + "clip.m3u8");
        Map<String, Object> sd = map("quality", "sd", "type", "video/mp4", "width", 320, "height", 180, "link", media + "sd.mp4",
                "size", Files.size(dir.resolve("media/video/sd.mp4")));
        Map<String, Object> hd = map("quality", "hd", "type", "video/mp4", "width", 640, "height", 360, "link", media + "hd.mp4",
                "size", Files.size(dir.resolve("media/video/hd.mp4")));
        // Every known id gets the same 2-second duration, the same 640×360 size and the same clip
        // files, whereas the Vimeo API reports each video's own length, size and files.
        Map<String, Object> video = map("uri", "/videos/" + v.get("id"), "name", v.get("name"), "duration", 2, "width", 640,
                "height", 360, "files", List.of(hls, sd, hd), "download", List.of(sd, hd),
                "play", map("hls", hls, "progressive", List.of(sd, hd)));
        send(ex, 200, "application/json; charset=utf-8", Json.write(video).getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange ex, String path) throws IOException {
        byte[] content = null;
        String type = "text/html; charset=utf-8";
        if (path.equals("/web/conferma")) {
            String code = String.valueOf(ex.getRequestURI().getQuery()).replaceFirst("^codice=", "");
            synchronized (state) {
                for (State.User u : state.users.values()) {
                    if (code.equals(u.confirmCode)) {
                        u.status = 1;
                        u.confirmCode = null;
                        content = "<p>Account attivato: ora puoi accedere dall'app.</p>".getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
        } else if (path.startsWith("/media/foto/")) {
            synchronized (state) {
                content = state.photos.get(path);
            }
            type = "image/jpeg";
        } else {
            Path media = dir.resolve("media").normalize();
            Path f = path.matches("/web/termini-privacy/\\d+/\\w+\\.pdf") ? media.resolve(path.substring(path.lastIndexOf('/') + 1))
                    : path.startsWith("/media/") ? media.resolve(path.substring(7)).normalize() : null;
            if (f != null && f.startsWith(media) && Files.isRegularFile(f)) {
                content = Files.readAllBytes(f);
                String n = f.getFileName().toString();
                type = Map.of("pdf", "application/pdf", "wav", "audio/wav", "png", "image/png", "mp4", "video/mp4",
                        "m3u8", "application/vnd.apple.mpegurl", "ts", "video/mp2t")
                        .getOrDefault(n.substring(n.lastIndexOf('.') + 1), "application/octet-stream");
            }
        }
        if (content == null) send(ex, 404, "text/plain", "Non trovato".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, content);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** The form fields of a multipart body as strings, a file part ("photo") as bytes. */
    private static Map<String, Object> multipart(String type, byte[] body) {
        Map<String, Object> q = new LinkedHashMap<>();
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (!name.find()) continue;
            String head = part.substring(0, end);
            byte[] value = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            q.put(name.group(1), head.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** An answer the calls throw to end with another status or a refusal. */
    static final class Reply extends RuntimeException {
        final int status;
        final Map<String, Object> body;

        Reply(int status, Map<String, Object> body) {
            super(String.valueOf(body.get("message")), null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map(kv);
        Map<String, Object> answer = map("success", true);
        answer.putAll(m);
        return answer;
    }

    private static Map<String, Object> fail(String message) {
        return map("success", false, "message", message);
    }

    private static State.User user(Map<String, Object> q, String key) {
        State.User u = state.users.get(num(q, key));
        if (u == null) throw new Reply(200, fail("Utente non trovato"));
        return u;
    }

    private static State.User optUser(Map<String, Object> q, String key) {
        return state.users.get(num(q, key));
    }

    private static <T> T found(Map<Integer, T> in, int id, String message) {
        T t = in.get(id);
        if (t == null) throw new Reply(200, fail(message));
        return t;
    }

    private static int seconds(Object v) {
        String s = String.valueOf(v).trim();
        int total = 0;
        try {
            for (String p : s.split(":")) total = total * 60 + Integer.parseInt(p.trim());
        } catch (NumberFormatException e) {
            throw new Reply(200, fail("Secondi non validi: " + s));
        }
        return total;
    }

    private static String code() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void mail(String to, String subject, String text) {
        state.mails.add(map("to", to, "subject", subject, "text", text, "date", State.now()));
    }

    private static Map<String, Object> login(Map<String, Object> q) {
        State.User u = state.userByEmail(str(q, "email"));
        if (u == null || !u.passwd.equals(str(q, "password"))) throw new Reply(401, fail("Email o password non corretti"));
        if (u.status != 1) return fail("Utente non attivo");
        u.appid = (String) q.get("appid");
        Map<String, Object> data = state.userData(u);
        data.put("remaining_days", State.remainingDays(u));
        return ok("data", data, "log", state.log("login", map("iduser", u.userid, "login_date", q.get("login_date"))));
    }

    private static Map<String, Object> home(Map<String, Object> q) {
        State.User u = optUser(q, "iduser");
        List<Map<String, Object>> popular = new ArrayList<>(), areas = new ArrayList<>();
        state.courses.values().stream().sorted(Comparator.comparing(c -> -state.likes(num(c, "trainingid"))))
                .limit(5).forEach(c -> popular.add(state.row(c, u)));
        for (Object a : list(state.data.get("areas"))) areas.add(map("title", obj(a).get("name"), "photo", obj(a).get("photo")));
        return ok("popular", popular, "areas", areas);
    }

    private static Map<String, Object> getTraining(Map<String, Object> q) {
        Map<String, Object> c = found(state.courses, num(q, "id"), "Corso non trovato");
        return ok("data", state.course(c, optUser(q, "iduser")), "demo_message", state.data.get("demo_message"),
                "log", state.log("get-training", q));
    }

    private static Map<String, Object> mark(Map<String, Object> q, boolean like) {
        State.User u = user(q, "iduser");
        int id = num(q, "idfk");
        found(state.courses, id, "Corso non trovato");
        if (!str(q, "type").equals("Corso")) return fail("Tipo non gestito: " + str(q, "type"));
        if (num(q, "value") == 1) (like ? u.likes : u.favorites).add(id);
        else (like ? u.likes : u.favorites).remove(id);
        return like ? ok("count_like", state.likes(id)) : ok();
    }

    private static Map<String, Object> logLesson(Map<String, Object> q) {
        State.User u = user(q, "iduser");
        int id = num(q, "idlesson");
        Map<String, Object> course = found(state.courseOf, id, "Lezione non trovata");
        State.Progress p = u.lessons.computeIfAbsent(id, k -> new State.Progress());
        p.seconds = seconds(q.get("seconds"));
        p.complete = num(q, "complete") == 1 ? 1 : 0;
        u.currentLesson.put(num(course, "trainingid"), id);
        return ok("percentage", state.percent(u, course), "log", state.log("log-course-lesson", q));
    }

    private static Map<String, Object> logRouteLesson(Map<String, Object> q) {
        State.User u = user(q, "iduser");
        int id = num(q, "routeobjectid");
        State.Goal g = u.goals.get(num(found(state.routeItems, id, "Elemento dell'obiettivo non trovato"), "routeid"));
        if (g == null) return fail("Obiettivo non trovato");
        State.Progress p = g.items.computeIfAbsent(id, k -> new State.Progress());
        p.seconds = seconds(q.get("seconds"));
        p.complete = num(q, "completed") == 1 ? 1 : 0;
        g.current = id;
        Map<String, Object> answer = ok("percentage", state.percent(g));
        if (num(q, "no_log") == 0) answer.put("log", state.log("log-route-lesson", q));
        return answer;
    }

    /** A batch of offline progress: each element carries the body of the single call; all or none are saved. */
    private static Map<String, Object> offline(Map<String, Object> q, Function<Map<String, Object>, Map<String, Object>> call) {
        List<Object> logs = list(q.get("logs"));
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < logs.size(); i++) {
                Map<String, Object> e = obj(logs.get(i));
                if (pass == 0) {
                    State.User u = user(e, "iduser");
                    int id = num(e, e.containsKey("routeobjectid") ? "routeobjectid" : "idlesson");
                    boolean known = e.containsKey("routeobjectid") ? state.routeItems.containsKey(id)
                            && u.goals.containsKey(num(state.routeItems.get(id), "routeid")) : state.courseOf.containsKey(id);
                    seconds(e.get("seconds"));
                    if (!known) return fail("Log non valido alla posizione " + i);
                } else {
                    call.apply(e);
                }
            }
        }
        return ok("saved", logs.size());
    }

    private static boolean matches(Map<String, Object> c, String text, List<Object> tags) {
        List<Object> own = list(c.get("tags"));
        for (Object t : tags) if (!own.contains(String.valueOf(t).toLowerCase())) return false;
        return text.isEmpty() || str(c, "title").toLowerCase().contains(text) || str(c, "description").toLowerCase().contains(text)
                || own.stream().anyMatch(t -> String.valueOf(t).contains(text));
    }

    private static Map<String, Object> explore(Map<String, Object> q) {
        State.User u = optUser(q, "iduser");
        String text = str(q, "search").trim().toLowerCase();
        List<Object> items = new ArrayList<>();
        if (!Boolean.parseBoolean(str(q, "myTrainings"))) {
            // the user's goals come first, as an area of their own ("Obiettivi" rows open the goal)
            List<Object> goals = new ArrayList<>();
            if (u != null) {
                for (State.Goal g : u.goals.values()) {
                    if (str(state.routes.get(g.routeId), "goal").toLowerCase().contains(text)) goals.add(state.goalRow(g));
                }
            }
            items.add(map("name", "Obiettivi", "categoryid", 0, "photo", BASE + "/media/img/obiettivo.png", "area", "Obiettivi", "trainings", goals));
            for (Object a : list(state.data.get("areas"))) {
                List<Object> rows = new ArrayList<>();
                for (Object c : list(obj(a).get("courses"))) if (matches(obj(c), text, List.of())) rows.add(state.row(obj(c), u));
                Map<String, Object> area = obj(a);
                items.add(map("name", area.get("name"), "categoryid", area.get("categoryid"), "photo", area.get("photo"),
                        "area", area.get("area"), "trainings", rows));
            }
        } else if (u != null) {
            for (State.Goal g : u.goals.values()) {
                if (str(state.routes.get(g.routeId), "goal").toLowerCase().contains(text)) items.add(state.goalRow(g));
            }
            for (Map<String, Object> c : state.courses.values()) {
                Map<String, Object> row = state.row(c, u);
                if (matches(c, text, List.of()) && (u.favorites.contains(num(c, "trainingid")) || num(row, "user_status") > 0)) {
                    items.add(row);
                }
            }
        }
        return ok("items", items);
    }

    private static Map<String, Object> getCourse(Map<String, Object> q) {
        Map<String, Object> c = found(state.courses, num(q, "idCourse"), "Corso non trovato");
        Map<String, Object> row = state.row(c, optUser(q, "idUser"));
        row.put("trainingtypeidfk", c.containsKey("webinar_date") ? 2 : 1);
        Map<String, Object> area = state.areaOf.get(num(c, "trainingid"));
        return ok("trainings", List.of(row), "category", map("area", area.get("area"), "categoryid", area.get("categoryid"),
                "name", area.get("name"), "trainings", List.of(row)));
    }

    private static Map<String, Object> getRoutes(Map<String, Object> q) {
        List<Object> routes = new ArrayList<>();
        for (Map<String, Object> r : state.routes.values()) {
            if (num(r, "type") == num(q, "type")) {
                routes.add(map("routeid", r.get("routeid"), "goal", r.get("goal"), "photo", r.get("photo"), "description", r.get("description")));
            }
        }
        return ok("routes", routes);
    }

    private static Map<String, Object> getUserRoutes(Map<String, Object> q) {
        List<Object> routes = new ArrayList<>();
        for (State.Goal g : user(q, "iduser").goals.values()) routes.add(state.goal(g));
        return ok("routes", routes);
    }

    private static Map<String, Object> saveGoal(Map<String, Object> q) {
        Map<String, Object> r = obj(q.get("user_route"));
        State.User u = user(r, "userIdFk");
        int id = num(found(state.routes, num(r, "routeIdFk"), "Obiettivo non trovato"), "routeid");
        LocalDate expiration;
        try {
            expiration = LocalDate.parse(str(r, "expiration").trim(), DateTimeFormatter.ofPattern("d/M/uuuu"));
        } catch (DateTimeParseException e) {
            return fail("Data di scadenza non valida");
        }
        if (expiration.isBefore(LocalDate.now())) return fail("La scadenza è già passata");
        if (num(r, "study_time") <= 0) return fail("Tempo di studio non valido");
        State.Goal g = u.goals.get(id);
        if (num(q, "update") == 1 && g == null) return fail("Obiettivo non trovato");
        if (num(q, "update") != 1) {
            if (g != null) return fail("Obiettivo già presente");
            g = new State.Goal();
            g.routeId = id;
            u.goals.put(id, g);
        }
        g.expiration = expiration;
        g.studyTime = num(r, "study_time");
        g.reminder = num(r, "reminder") == 1 ? 1 : 0;
        return ok("routeid", id);
    }

    private static Map<String, Object> resendMail(Map<String, Object> q) {
        State.User u = state.userByEmail(str(q, "email"));
        if (u == null) return fail("Email non registrata");
        if (u.status == 1) return fail("Utente già attivo");
        if (u.confirmCode == null) u.confirmCode = code();
        mail(u.email, "Conferma la registrazione", "Apri " + BASE + "/web/conferma?codice=" + u.confirmCode + " per attivare l'account.");
        return ok();
    }

    private static Map<String, Object> reminder(Map<String, Object> q) {
        State.User u = user(q, "userid");
        int on = num(q, "reminder") == 1 ? 1 : 0;
        if (!q.containsKey("routeid")) u.goals.values().forEach(g -> g.reminder = on);
        else found(u.goals, num(q, "routeid"), "Obiettivo non trovato").reminder = on;
        return ok();
    }

    private static Map<String, Object> routeDetail(Map<String, Object> q) {
        Map<String, Object> r = found(state.routes, num(q, "idroute"), "Obiettivo non trovato");
        State.User u = optUser(q, "iduser");
        return ok("route", state.route(r, u == null ? null : u.goals.get(num(r, "routeid"))));
    }

    private static void profile(State.User u, Map<String, Object> q) {
        u.name = str(q, "name").trim();
        u.surname = str(q, "surname").trim();
        u.phone = str(q, "phone").trim();
        u.prefix = str(q, "prefix");
        u.company = str(q, "company").trim();
        u.companyRole = str(q, "company_role").trim();
        u.privacy = num(q, "privacy");
        u.adempimenti = num(q, "adempimenti");
        u.log = num(q, "logTerm");
        u.comunicazioni = num(q, "comunicazioni");
        if (q.get("photo") instanceof byte[]) {
            String path = "/media/foto/" + u.userid + "-" + (state.photos.size() + 1) + ".jpg";
            state.photos.put(path, (byte[]) q.get("photo"));
            u.photo = BASE + path;
        }
    }

    private static Map<String, Object> register(Map<String, Object> q) {
        String email = str(q, "email").trim();
        if (!email.contains("@") || str(q, "passwd").isEmpty() || str(q, "name").trim().isEmpty()) return fail("Dati mancanti");
        State.User old = state.userByEmail(email);
        if (old != null) return map("success", false, "user", map("email", old.email), "message", "Email già registrata");
        State.User u = state.addUser();
        u.email = email;
        u.passwd = str(q, "passwd");
        try {
            u.creationDate = LocalDate.parse(str(q, "register_date")).toString();
        } catch (DateTimeParseException e) {
            u.creationDate = LocalDate.now().toString();
        }
        profile(u, q);
        u.confirmCode = code();
        mail(u.email, "Conferma la registrazione", "Apri " + BASE + "/web/conferma?codice=" + u.confirmCode + " per attivare l'account.");
        return ok("userid", u.userid);
    }

    private static Map<String, Object> editProfile(Map<String, Object> q) {
        State.User u = user(q, "iduser");
        String email = str(q, "email").trim();
        if (!email.isEmpty() && !email.equalsIgnoreCase(u.email)) {
            if (state.userByEmail(email) != null) return fail("Email già registrata");
            u.email = email;
        }
        if (!str(q, "passwd").isEmpty()) u.passwd = str(q, "passwd");
        profile(u, q);
        return ok("photo", u.photo);
    }

    private static Map<String, Object> support(Map<String, Object> q) {
        if (!str(q, "email").contains("@") || str(q, "message").trim().isEmpty()) return fail("Email e messaggio sono obbligatori");
        Map<String, Object> request = new LinkedHashMap<>(q);
        request.remove("log");
        request.put("date", State.now());
        state.support.add(request);
        return ok();
    }

    private static Map<String, Object> editBillData(Map<String, Object> q) {
        State.User u = user(q, "userid");
        if (str(q, "type").isEmpty()) return fail("Tipo di cliente mancante");
        Map<String, Object> bill = new LinkedHashMap<>(q);
        bill.remove("userid");
        bill.remove("log");
        u.billData = bill;
        return ok();
    }

    private static Map<String, Object> recoverPassword(Map<String, Object> q) {
        State.User u = state.userByEmail(str(q, "email"));
        if (u == null) return fail("Email non registrata");
        u.passwd = code().substring(0, 10);
        mail(u.email, "Nuova password", "La tua nuova password è " + u.passwd);
        return ok();
    }

    private static Map<String, Object> saveTest(Map<String, Object> q) {
        Map<String, Object> t = obj(q.get("test"));
        State.User u = user(t, "userIdFk");
        Map<String, Object> test = found(state.tests, num(t, "fatherIdFk"), "Test non trovato");
        int score = 0;
        for (Object d : list(q.get("domande"))) if (state.right(test, num(obj(d), "rispostaIdFk"))) score++;
        boolean passed = score >= num(test, "min_score");
        state.testResults.add(map("userid", u.userid, "testid", test.get("testid"), "type", str(t, "type"), "score", score,
                "passed", passed, "date", State.now(), "domande", q.get("domande")));
        return ok("score", score, "passed", passed);
    }

    private static Map<String, Object> saveOrder(Map<String, Object> q) {
        user(q, "useridfk");
        found(state.passes, num(q, "passidfk"), "Abbonamento non trovato");
        if (str(q, "transactionid").isEmpty()) return fail("Pagamento mancante");
        Map<String, Object> order = new LinkedHashMap<>(q);
        order.remove("log");
        order.put("orderid", state.orders.size() + 1);
        order.put("date", State.now());
        state.orders.add(order);
        return ok("orderid", state.orders.size());
    }

    private static Map<String, Object> stripeCode(Map<String, Object> q) {
        double price = Double.parseDouble(str(q, "price").isEmpty() ? "0" : str(q, "price"));
        if (price <= 0 || !str(q, "email").contains("@")) return fail("Importo o email non validi");
        String id = "pi_" + code().substring(0, 24);
        Map<String, Object> intent = map("paymentIntentID", id, "clientSecret", id + "_secret_" + code().substring(0, 24));
        intent.putAll(q);
        intent.remove("log");
        state.paymentIntents.add(intent);
        return ok("clientSecret", intent.get("clientSecret"), "paymentIntentID", id);
    }

    private static Map<String, Object> userPasses(Map<String, Object> q) {
        State.User u = user(q, "userid");
        List<Object> passes = new ArrayList<>();
        if (u.passExpiry != null) {
            String method = "";
            for (Map<String, Object> o : state.orders) {
                if (num(o, "useridfk") == u.userid && num(o, "passidfk") == u.passId) {
                    method = str(o, "payment_method").equals("1") ? "PayPal" : "Carta di credito";
                }
            }
            Map<String, Object> pass = state.passes.get(u.passId);
            passes.add(map("passidfk", pass == null ? "" : pass.get("name"), "payment_method", method,
                    "expiration", u.passExpiry.toString()));
        }
        return ok("passes", passes);
    }

    private static Map<String, Object> search(Map<String, Object> q) {
        State.User u = optUser(q, "userid");
        String text = str(q, "search").trim().toLowerCase();
        List<Object> tags = list(q.get("tags"));
        List<Object> trainings = new ArrayList<>(), lessons = new ArrayList<>();
        Map<String, Integer> counted = new TreeMap<>();
        for (Map<String, Object> c : state.courses.values()) {
            // an empty search (no text, no tag) finds nothing
            boolean courseMatches = (!text.isEmpty() || !tags.isEmpty()) && matches(c, text, tags);
            if (courseMatches) {
                trainings.add(state.row(c, u));
                for (Object t : list(c.get("tags"))) counted.merge(String.valueOf(t), 1, Integer::sum);
            }
            List<Object> ls = list(c.get("lessons"));
            for (int i = 0; i < ls.size(); i++) {
                Map<String, Object> l = obj(ls.get(i));
                if (matches(c, "", tags) && (courseMatches || !text.isEmpty() && str(l, "name").toLowerCase().contains(text))) {
                    lessons.add(map("lessonid", l.get("lessonid"), "trainingidfk", c.get("trainingid"), "name", l.get("name"),
                            "order", String.valueOf(i + 1), "trainingTitle", c.get("title"), "photo", c.get("photo")));
                }
            }
        }
        List<String> recommended = new ArrayList<>(counted.keySet());
        recommended.sort(Comparator.comparing(t -> -counted.get(t)));
        return ok("totalTrainings", trainings.size(), "totalLessons", lessons.size(),
                "searchTrainings", page(trainings, num(q, "fromTraining"), num(q, "toTraining")),
                "searchLessons", page(lessons, num(q, "fromLesson"), num(q, "toLesson")),
                "recommended", recommended.subList(0, Math.min(10, recommended.size())));
    }

    private static List<Object> page(List<Object> all, int from, int size) {
        return all.subList(Math.min(Math.max(from, 0), all.size()), Math.min(Math.max(from, 0) + Math.max(size, 0), all.size()));
    }
}
