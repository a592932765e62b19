/*
 * Part of the web-service stand-in (see WebService): the catalogue read from data.json and everything the calls
 * store, kept in memory for the life of the process. Tests read and change it through WebService.state().
 */
package com.elnetro.osmitalia.stub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The constructor loads data.json once and indexes it: courses and their areas by trainingid,
 * lessons and their courses by lessonid, tests, passes and routes by id. Route items get ids of
 * 10000 + routeid × 100 + n, where n counts the lessons of that route's courses in order and
 * restarts for each route, so route 3's first item is 10301. Users in the file become User
 * objects, and nextUser starts past the highest userid so that addUser hands out fresh ids. The
 * other methods combine these indexes with a User or Goal to build the answer maps, taking
 * percentages from lessons marked complete.
 */
public final class State {
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** A user's account; a pass is a pass id with an expiry, which only test code sets. */
    public static final class User {
        public int userid, status, business, freeTrial, showWebinar, privacy, adempimenti, log, comunicazioni;
        public String name, surname, email, passwd, phone, company, companyRole, prefix = "105", photo = "", creationDate;
        public String appid, confirmCode;
        public int passId;
        public LocalDate passExpiry;
        public Map<String, Object> billData = new LinkedHashMap<>();
        public final Set<Integer> likes = new HashSet<>(), favorites = new HashSet<>();
        public final Map<Integer, Progress> lessons = new HashMap<>();
        public final Map<Integer, Integer> currentLesson = new HashMap<>();
        public final Map<Integer, Goal> goals = new LinkedHashMap<>();
    }

    public static final class Progress {
        public int seconds, complete;
    }

    /** A route the user took on; items holds the progress of its route objects by routeobjectid. */
    public static final class Goal {
        public int routeId, studyTime, reminder, current;
        public LocalDate expiration;
        public final Map<Integer, Progress> items = new HashMap<>();
    }

    public final Map<String, Object> data;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final List<Map<String, Object>> orders = new ArrayList<>(), support = new ArrayList<>(),
            testResults = new ArrayList<>(), mails = new ArrayList<>(), logs = new ArrayList<>(),
            paymentIntents = new ArrayList<>(), notifications = new ArrayList<>();
    final Set<String> tokens = new HashSet<>();
    final Map<String, byte[]> photos = new HashMap<>();
    final Map<Integer, Map<String, Object>> courses = new LinkedHashMap<>(), lessons = new HashMap<>(), areaOf = new HashMap<>(),
            courseOf = new HashMap<>(), tests = new HashMap<>(), passes = new LinkedHashMap<>(), routes = new LinkedHashMap<>(),
            routeItems = new HashMap<>();
    final Map<Integer, List<Map<String, Object>>> itemsOf = new HashMap<>();
    final Map<String, Map<String, Object>> videos = new HashMap<>();
    private int nextUser = 1;

    State(Path dir) throws IOException {
        data = obj(Json.parse(Files.readString(dir.resolve("data.json"))));
        for (Object a : list(data.get("areas"))) {
            for (Object c : list(obj(a).get("courses"))) {
                courses.put(num(obj(c), "trainingid"), obj(c));
                areaOf.put(num(obj(c), "trainingid"), obj(a));
                for (Object l : list(obj(c).get("lessons"))) {
                    lessons.put(num(obj(l), "lessonid"), obj(l));
                    courseOf.put(num(obj(l), "lessonid"), obj(c));
                }
            }
        }
        index("tests", "testid", tests);
        index("passes", "passid", passes);
        index("routes", "routeid", routes);
        for (Map<String, Object> r : routes.values()) {
            int id = num(r, "routeid"), n = 0;
            List<Map<String, Object>> items = new ArrayList<>();
            for (Object c : list(r.get("courses"))) {
                for (Object l : list(courses.get(((Number) c).intValue()).get("lessons"))) {
                    Map<String, Object> item = WebService.map("routeobjectid", 10000 + id * 100 + ++n, "routeid", id,
                            "course", courses.get(((Number) c).intValue()), "lesson", l);
                    items.add(item);
                    routeItems.put(10000 + id * 100 + n, item);
                }
            }
            itemsOf.put(id, items);
        }
        for (Object v : list(data.get("videos"))) videos.put(str(obj(v), "id"), obj(v));
        for (Object n : list(data.get("notifications"))) notifications.add(obj(n));
        for (Object o : list(data.get("users"))) {
            Map<String, Object> m = obj(o);
            User u = new User();
            u.userid = num(m, "userid");
            u.name = str(m, "name");
            u.surname = str(m, "surname");
            u.email = str(m, "email");
            u.passwd = str(m, "passwd");
            u.phone = str(m, "phone");
            u.company = str(m, "company");
            u.companyRole = str(m, "company_role");
            u.creationDate = str(m, "creation_date");
            u.status = num(m, "status");
            u.privacy = num(m, "privacy");
            u.log = num(m, "log");
            users.put(u.userid, u);
            nextUser = Math.max(nextUser, u.userid + 1);
        }
    }

    private void index(String key, String id, Map<Integer, Map<String, Object>> into) {
        for (Object o : list(data.get(key))) into.put(num(obj(o), id), obj(o));
    }

    User addUser() {
        User u = new User();
        u.userid = nextUser++;
        users.put(u.userid, u);
        return u;
    }

    public User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    int log(String call, Map<String, Object> request) {
        Map<String, Object> entry = new LinkedHashMap<>(request);
        entry.put("id", logs.size() + 1);
        entry.put("call", call);
        entry.put("date", now());
        logs.add(entry);
        return logs.size();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    public static int remainingDays(User u) {
        return u.passExpiry == null ? -1 : (int) ChronoUnit.DAYS.between(LocalDate.now(), u.passExpiry);
    }

    Map<String, Object> userData(User u) {
        int days = remainingDays(u);
        String message = u.passExpiry == null ? "Nessun abbonamento attivo"
                : days < 0 ? "Abbonamento scaduto il " + u.passExpiry.format(DMY)
                : u.freeTrial == 1 ? "Prova gratuita: " + days + " giorni rimasti"
                : "Abbonamento attivo fino al " + u.passExpiry.format(DMY);
        return WebService.map("userid", u.userid, "name", u.name, "surname", u.surname, "email", u.email, "passwd", u.passwd,
                "photo", u.photo, "creation_date", u.creationDate,
                "expired_date", u.passExpiry == null ? u.creationDate : u.passExpiry.toString(), "status", u.status,
                "business", u.business, "free_trial", u.freeTrial, "show_webinar", u.showWebinar, "privacy", u.privacy,
                "adempimenti", u.adempimenti, "log", u.log, "comunicazioni", u.comunicazioni, "prefix", u.prefix,
                "company", u.company, "company_role", u.companyRole, "phone", u.phone, "remaining_days_string", message);
    }

    static String minutes(int seconds) {
        int m = (seconds + 59) / 60;
        return m < 60 ? m + " min" : m / 60 + " h" + (m % 60 == 0 ? "" : " " + m % 60 + " min");
    }

    int seconds(Map<String, Object> course) {
        int s = 0;
        for (Object l : list(course.get("lessons"))) s += num(obj(l), "duration");
        return s;
    }

    int percent(User u, Map<String, Object> course) {
        List<Object> ls = list(course.get("lessons"));
        int done = 0;
        for (Object l : ls) {
            Progress p = u == null ? null : u.lessons.get(num(obj(l), "lessonid"));
            if (p != null && p.complete == 1) done++;
        }
        return ls.isEmpty() ? 0 : done * 100 / ls.size();
    }

    int percent(Goal g) {
        List<Map<String, Object>> items = itemsOf.get(g.routeId);
        int done = 0;
        for (Map<String, Object> i : items) {
            Progress p = g.items.get(num(i, "routeobjectid"));
            if (p != null && p.complete == 1) done++;
        }
        return items.isEmpty() ? 0 : done * 100 / items.size();
    }

    int likes(int course) {
        int n = 0;
        for (User u : users.values()) if (u.likes.contains(course)) n++;
        return n;
    }

    /** The "training row" of the list calls. */
    Map<String, Object> row(Map<String, Object> c, User u) {
        int id = num(c, "trainingid");
        Map<String, Object> row = WebService.map("photo", c.get("photo"), "trainingid", id, "title", c.get("title"),
                "category", areaOf.get(id).get("name"), "duration", minutes(seconds(c)), "user_status", percent(u, c),
                "favorite", u != null && u.favorites.contains(id));
        if (c.containsKey("webinar_date")) row.put("webinar_date", c.get("webinar_date"));
        return row;
    }

    Map<String, Object> goalRow(Goal g) {
        Map<String, Object> r = routes.get(g.routeId);
        return WebService.map("photo", r.get("photo"), "trainingid", g.routeId, "title", r.get("goal"), "category", "Obiettivi",
                "duration", minutes(routeSeconds(g.routeId)), "user_status", percent(g), "favorite", false);
    }

    int routeSeconds(int routeId) {
        int s = 0;
        for (Map<String, Object> i : itemsOf.get(routeId)) s += num(obj(i.get("lesson")), "duration");
        return s;
    }

    Map<String, Object> goal(Goal g) {
        Map<String, Object> r = routes.get(g.routeId);
        long days = ChronoUnit.DAYS.between(LocalDate.now(), g.expiration);
        return WebService.map("routeid", g.routeId, "goal", r.get("goal"), "photo", r.get("photo"), "description", r.get("description"),
                "type", num(r, "type") == 1 ? "Aziendale" : "Personale", "expiration", g.expiration.format(DMY),
                "expiration_date", g.expiration.format(DMY), "reminder", g.reminder, "weeks", (int) Math.max(0, (days + 6) / 7),
                "study_time", g.studyTime, "duration", minutes(routeSeconds(g.routeId)),
                "time", minutes(g.studyTime * 60) + " a settimana", "complete", percent(g));
    }

    Map<String, Object> lesson(Map<String, Object> l, Progress p, boolean current) {
        int duration = num(l, "duration");
        Map<String, Object> m = WebService.map("lessonid", l.get("lessonid"), "name", l.get("name"), "duration", duration,
                "lesson_type", l.get("lesson_type"), "is_public", l.get("is_public"), "url", l.get("url"),
                "filename", l.get("filename"), "complete", p == null ? 0 : p.complete, "seconds", p == null ? 0 : p.seconds,
                "current", current ? 1 : 0);
        if (duration > 0) m.put("duration_string", String.format("%02d:%02d", duration / 60, duration % 60));
        if ("4".equals(l.get("lesson_type"))) m.put("exercise", WebService.map("name", l.get("name"), "text", l.get("text")));
        return m;
    }

    Map<String, Object> course(Map<String, Object> c, User u) {
        int id = num(c, "trainingid");
        Map<String, Object> area = areaOf.get(id);
        List<Object> ls = new ArrayList<>(), speakers = new ArrayList<>();
        for (Object o : list(c.get("lessons"))) {
            int lid = num(obj(o), "lessonid");
            ls.add(lesson(obj(o), u == null ? null : u.lessons.get(lid), u != null && Integer.valueOf(lid).equals(u.currentLesson.get(id))));
        }
        for (Object s : list(c.get("speakers"))) {
            for (Object sp : list(data.get("speakers"))) if (obj(sp).get("id").equals(s)) speakers.add(sp);
        }
        return WebService.map("photo", c.get("photo"), "title", c.get("title"), "description", c.get("description"),
                "categoryidfk", area.get("categoryid"), "area", area.get("area"), "user_status", percent(u, c),
                "like", u != null && u.likes.contains(id), "favorite", u != null && u.favorites.contains(id),
                "count_like", likes(id), "lessons", ls, "speakers", speakers);
    }

    Map<String, Object> route(Map<String, Object> r, Goal g) {
        int id = num(r, "routeid");
        List<Object> objects = new ArrayList<>();
        Map<String, Object> object = null;
        for (Map<String, Object> item : itemsOf.get(id)) {
            Map<String, Object> c = obj(item.get("course")), l = obj(item.get("lesson"));
            if (object == null || !object.get("trainingid").equals(String.valueOf(c.get("trainingid")))) {
                object = WebService.map("trainingid", String.valueOf(c.get("trainingid")), "title", c.get("title"),
                        "duration", minutes(seconds(c)), "complete", 1, "lessons", new ArrayList<>());
                objects.add(object);
            }
            int roid = num(item, "routeobjectid");
            Progress p = g == null ? null : g.items.get(roid);
            String type = str(l, "lesson_type");
            Map<String, Object> m = WebService.map("type", type.equals("3") ? "Test" : type.equals("4") ? "Esercizio" : "Corso",
                    "filename", l.get("filename"), "routeobjectid", roid, "name", l.get("name"),
                    "complete", p == null ? 0 : p.complete, "current", g != null && g.current == roid ? 1 : 0, "lesson_type", type);
            if (type.equals("3")) m.put("idfk", Integer.parseInt(str(l, "url")));
            else if (type.equals("4")) {
                m.put("idfk", l.get("lessonid"));
                m.put("text", l.get("text"));
            } else {
                Map<String, Object> plain = lesson(l, p, false);
                for (String k : new String[]{"lessonid", "duration", "is_public", "url", "seconds"}) m.put(k, plain.get(k));
                m.put("duration_string", plain.getOrDefault("duration_string", ""));
                m.put("trainingidfk", String.valueOf(c.get("trainingid")));
            }
            if (p == null || p.complete != 1) object.put("complete", 0);
            list(object.get("lessons")).add(m);
        }
        return WebService.map("routeid", id, "title", r.get("goal"), "photo", r.get("photo"), "description", r.get("description"),
                "duration", minutes(routeSeconds(id)), "percentage", g == null ? 0 : percent(g),
                "expiration", g == null ? "" : g.expiration.format(DMY), "objects", objects);
    }

    Map<String, Object> test(Map<String, Object> t) {
        List<Object> domande = new ArrayList<>();
        List<Object> ds = list(t.get("domande"));
        for (int i = 0; i < ds.size(); i++) {
            Map<String, Object> d = obj(ds.get(i));
            List<Object> risposte = new ArrayList<>();
            List<Object> rs = list(d.get("risposte"));
            for (int j = 0; j < rs.size(); j++) {
                Map<String, Object> r = obj(rs.get(j));
                risposte.add(WebService.map("rispostaid", r.get("rispostaid"), "testo", r.get("testo"), "esatta", r.get("esatta"),
                        "ordine", j, "domandaidfk", d.get("domandaid")));
            }
            domande.add(WebService.map("domandaid", d.get("domandaid"), "testo", d.get("testo"), "ordine", i + 1,
                    "tipo", d.get("tipo"), "testidfk", t.get("testid"), "risposte", risposte));
        }
        return WebService.map("testid", t.get("testid"), "name", t.get("name"), "description", t.get("description"),
                "order", t.get("order"), "min_score", t.get("min_score"), "domande", domande);
    }

    boolean right(Map<String, Object> test, int answerId) {
        for (Object d : list(test.get("domande"))) {
            for (Object r : list(obj(d).get("risposte"))) {
                if (num(obj(r), "rispostaid") == answerId) return num(obj(r), "esatta") == 1;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    static int num(Map<String, Object> m, String k) {
        Object v = m.get(k);
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        try {
            return (int) Double.parseDouble(str(m, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
