// Part of the stand-in for the app's backend server: account, project, punch and timesheet routes.
package backend;

import static backend.BackendServer.ok;
import static backend.BackendServer.status;

import backend.BackendServer.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

final class CoreRoutes {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private CoreRoutes() {
    }

    static void register(BackendServer s) {
        Store st = s.store;
        s.route("POST", "login", c -> login(st, c));
        s.route("POST", "signup", c -> signup(st, c));
        s.route("PUT", "updateprofile", c -> updateProfile(c));
        s.route("GET", "project", c -> project(st, c));
        s.route("PUT", "appChangeUserProject", c -> changeProject(st, c));
        s.route("POST", "punchin", c -> punchIn(st, c));
        s.route("POST", "punchout", c -> punchOut(st, c));
        s.route("POST", "startbreak", c -> startBreak(st, c));
        s.route("POST", "stopbreak", c -> stopBreak(st, c));
        s.route("PUT", "uploadcoordinate", c -> uploadCoordinate(c));
        s.route("GET", "subordinates", c -> subordinates(st, c));
        s.route("GET", "usertimesheets", c -> userTimesheets(st, c));
        s.route("POST", "addmissedtimesheets", c -> addMissed(st, c));
    }

    // ---- accounts ----

    private static Object login(Store st, Call c) throws JSONException {
        JSONObject u = st.userByEmail(c.param("email"));
        String pw = c.param("password");
        if (u == null || pw == null || pw.isEmpty() || !pw.equals(u.optString("password"))) return status(1002);
        String token = u.optString("token");
        if ("1".equals(c.param("manually")) || !st.tokens.containsKey(token)) token = st.issueToken(u);
        JSONObject d = new JSONObject().put("user_id", u.getInt("id")).put("privilege", u.optInt("privilege", 1))
                .put("workingStatus", ws(u)).put("department", u.optString("department"))
                .put("project", u.optInt("project_id")).put("firstName", u.optString("first_name"))
                .put("lastName", u.optString("last_name")).put("phone", u.optString("phone"))
                .put("email", u.optString("email")).put("visaExpDate", u.optString("visa_exp_date")).put("token", token);
        return status(approved(u) ? 0 : 1001).put("data", d);
    }

    /** A new account waits for approval (login answers 1001, LoadingActivity shows the pending hint). */
    private static Object signup(Store st, Call c) throws JSONException {
        JSONObject j = c.json;
        String email = j.optString("email").trim(), pw = j.optString("password");
        String first = j.optString("firstName").trim(), last = j.optString("lastName").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || pw.isEmpty() || first.isEmpty() || last.isEmpty()) return status(1000);
        if (st.userByEmail(email) != null) return status(1003);
        int id = st.nextId();
        JSONObject u = new JSONObject().put("id", id).put("email", email).put("password", pw)
                .put("first_name", first).put("last_name", last).put("phone", j.optString("phoneNumber").trim())
                .put("birthday", date(j.optString("birthday"))).put("visa_exp_date", date(j.optString("visaExpirationDate")))
                .put("gender", j.optString("gender")).put("language", j.optString("language"))
                .put("privilege", 1).put("department", "").put("project_id", st.projects.keySet().iterator().next())
                .put("approved", false).put("working_status", 0);
        st.users.put(id, u);
        return ok().put("token", st.issueToken(u));
    }

    private static Object updateProfile(Call c) throws JSONException {
        JSONObject u = c.user, b = c.json.optJSONObject("user");
        if (u == null) return status(1013);
        if (b == null) return status(1003);
        String phone = b.optString("phone").trim(), visa = b.optString("visaExpirationDate").trim();
        if (!b.optString("id").equals(String.valueOf(u.getInt("id"))) || !b.optString("email").equalsIgnoreCase(u.optString("email"))
                || !(phone.isEmpty() || phone.matches("[0-9]{9,11}")) || !(visa.isEmpty() || visa.equals(date(visa)))) return status(1003);
        if (phone.equals(u.optString("phone")) && visa.equals(u.optString("visa_exp_date"))) return status(1004);
        u.put("phone", phone).put("visa_exp_date", visa);
        return ok();
    }

    // ---- project ----

    private static Object project(Store st, Call c) throws JSONException {
        JSONObject u = c.user;
        if (u == null) return status(1013);
        JSONObject p = st.projects.get(num(c.param("projectId"), u.optInt("project_id")));
        if (p == null) return status(500);
        JSONArray all = new JSONArray();
        for (JSONObject q : st.projects.values())
            all.put(new JSONObject().put("id", q.getInt("id")).put("proj_name", q.optString("proj_name")).put("proj_us_num", q.optString("proj_us_num")));
        return ok().put("project", new JSONArray().put(new JSONObject(p.toString()))).put("allProjects", all);
    }

    private static Object changeProject(Store st, Call c) throws JSONException {
        JSONObject u = c.user;
        if (u == null) return status(1013);
        if (ws(u) == 1 || ws(u) == 2) return status(1015);
        int to = num(c.json.optString("toProject"), 0);
        if (to == 0 || !st.projects.containsKey(to)) return status(1007);
        u.put("project_id", to);
        return ok();
    }

    // ---- punching (S routes: an unknown token gets a code the screen shows) ----

    private static Object punchIn(Store st, Call c) throws JSONException {
        JSONObject u = c.user;
        if (u == null) return status(1000);
        if (!approved(u)) return status(1005);
        if (ws(u) == 1 || ws(u) == 2 || st.openTimesheet(u.getInt("id")) != null) return status(1007);
        int shift = num(c.param("shift_type"), 0);
        double lat = dbl(c.param("punch_in_latitude")), lon = dbl(c.param("punch_in_longitude"));
        JSONObject p = st.projects.get(u.optInt("project_id"));
        if (p == null || Double.isNaN(lat) || Double.isNaN(lon) || shift < 1 || shift > 3) return status(1000);
        long radius = p.optLong("working_zone_radius", 0);
        if (metres(lat, lon, p.optDouble("proj_latitude"), p.optDouble("proj_longitude")) > (radius <= 0 ? 2500 : radius)) return status(1008);
        int raw = num(c.param("timezone_offset"), TimeZone.getDefault().getRawOffset() / 3600000) * 3600000;
        int id = st.nextId();
        JSONObject ts = new JSONObject().put("id", id).put("user_id", u.getInt("id")).put("project_id", p.getInt("id"))
                .put("shift_type", shift).put("category", 0).put("comment", "").put("status", 3).put("incomplete", 0)
                .put("start_ms", System.currentTimeMillis())
                .put("zone", (TimeZone.getDefault().getRawOffset() == raw ? ZoneId.systemDefault() : ZoneOffset.ofTotalSeconds(raw / 1000)).getId())
                .put("punch_in_latitude", lat).put("punch_in_longitude", lon).put("out_of_range", false);
        st.timesheets.put(id, fill(st, ts));
        u.put("working_status", 1);
        return ok().put("working_status", 1).put("out_of_range", false);
    }

    private static Object punchOut(Store st, Call c) throws JSONException {
        JSONObject u = c.user;
        if (u == null) return status(1000);
        if (ws(u) != 1 && ws(u) != 2) return status(1007);
        JSONObject ts = st.openTimesheet(u.getInt("id"));
        u.put("working_status", 3);
        if (ts == null) return status(1007);
        long now = System.currentTimeMillis();
        endBreak(ts, now);
        int shift = num(c.param("shift_type"), -1);
        if (shift >= 1 && shift <= 3) ts.put("shift_type", shift);
        double lat = dbl(c.param("punch_out_latitude")), lon = dbl(c.param("punch_out_longitude"));
        if (!Double.isNaN(lat) && !Double.isNaN(lon)) ts.put("punch_out_latitude", lat).put("punch_out_longitude", lon);
        ts.put("end_ms", now).put("status", 0);
        fill(st, ts);
        return ok();
    }

    private static Object startBreak(Store st, Call c) throws JSONException {
        JSONObject u = c.user;
        if (u == null) return status(1013);
        if (!approved(u)) return status(1005);
        JSONObject ts = st.openTimesheet(u.getInt("id"));
        if (ws(u) != 1 || ts == null) return status(1007);
        ts.put("break_start_ms", System.currentTimeMillis());
        u.put("working_status", 2);
        return ok();
    }

    private static Object stopBreak(Store st, Call c) throws JSONException {
        JSONObject u = c.user;
        if (u == null) return status(1013);
        if (ws(u) != 2) return status(1008);
        JSONObject ts = st.openTimesheet(u.getInt("id"));
        if (ts != null) endBreak(ts, System.currentTimeMillis());
        u.put("working_status", 1);
        return ok();
    }

    private static void endBreak(JSONObject ts, long now) throws JSONException {
        if (!ts.has("break_start_ms")) return;
        ts.put("break_ms", ts.optLong("break_ms") + now - ts.getLong("break_start_ms"));
        ts.remove("break_start_ms");
    }

    private static Object uploadCoordinate(Call c) throws JSONException {
        JSONObject u = c.user;
        if (u == null) return status(1013);
        double lat = dbl(c.param("latest_latitude")), lon = dbl(c.param("latest_longitude"));
        if (Double.isNaN(lat) || Double.isNaN(lon)) return status(1000);
        u.put("latest_latitude", lat).put("latest_longitude", lon).put("latest_tracking_time", stamp(System.currentTimeMillis()));
        return ok();
    }

    private static Object subordinates(Store st, Call c) throws JSONException {
        JSONObject u = c.user;
        JSONObject r = status(u == null ? 1013 : 0).put("server_time", stamp(System.currentTimeMillis()));
        if (u == null) return r;
        JSONArray a = new JSONArray();
        for (JSONObject x : st.users.values()) {
            if (x.optInt("manager_id", -1) != u.getInt("id")) continue;
            a.put(new JSONObject().put("id", x.getInt("id")).put("first_name", x.optString("first_name"))
                    .put("last_name", x.optString("last_name")).put("working_status", ws(x))
                    .put("latest_latitude", x.has("latest_latitude") ? x.get("latest_latitude") : JSONObject.NULL)
                    .put("latest_longitude", x.has("latest_longitude") ? x.get("latest_longitude") : JSONObject.NULL)
                    .put("latest_tracking_time", x.has("latest_tracking_time") ? x.get("latest_tracking_time") : JSONObject.NULL));
        }
        return r.put("subordinates", a);
    }

    // ---- timesheets ----

    private static Object userTimesheets(Store st, Call c) throws JSONException {
        JSONObject u = c.user;
        if (u == null) return status(1013);
        long from = utc(c.param("startDate"), Long.MIN_VALUE), to = utc(c.param("endDate"), Long.MAX_VALUE);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject ts : st.timesheets.values()) {
            if (ts.optInt("user_id") != u.getInt("id")) continue;
            if (Store.isOpen(ts) && ts.has("start_ms")) fill(st, ts);
            long[] span = span(ts);
            if (span[0] <= to && span[1] >= from) rows.add(ts);
        }
        rows.sort((x, y) -> Long.compare(span(x)[0], span(y)[0]));
        JSONArray data = new JSONArray();
        for (JSONObject ts : rows) {
            JSONObject o = new JSONObject(ts.toString());
            JSONObject p = st.projects.get(ts.optInt("project_id"));
            double hours = ts.optDouble("accounting_work_time", 0), done = st.allocatedTotal(ts.optInt("id"));
            boolean allocatable = !Store.isOpen(ts) && hours > 0;
            o.put("proj_us_num", p == null ? "" : p.optString("proj_us_num")).put("proj_name", p == null ? "" : p.optString("proj_name"))
                    .put("is_allocatable", allocatable).put("is_fully_allocated", allocatable && done >= hours - 0.005)
                    .put("allocated_total", done).put("remaining", allocatable ? round(Math.max(0, hours - done)) : 0.0);
            data.put(o);
        }
        return ok().put("data", data);
    }

    /** Times are device-local; endTimeStamp (epoch ms) gives their offset. Pending accounts get 1005. */
    private static Object addMissed(Store st, Call c) throws JSONException {
        JSONObject u = c.user;
        if (u == null) return status(1001);
        if (!approved(u)) return status(1005);
        int category = num(c.param("category"), 0), shift = num(c.param("shift_type"), 0);
        String reason = c.param("reasonText");
        JSONObject p = st.projects.get(num(c.param("projectId"), u.optInt("project_id")));
        if (!String.valueOf(u.getInt("id")).equals(c.param("userId")) || category < 1 || category > 5 || shift < 1 || shift > 3
                || reason == null || reason.trim().isEmpty() || p == null) return status(1001);
        long startLocal = utc(c.param("startTime"), Long.MIN_VALUE), endLocal = utc(c.param("endTime"), Long.MIN_VALUE);
        long endStamp = lng(c.param("endTimeStamp"));
        if (startLocal == Long.MIN_VALUE || endLocal == Long.MIN_VALUE || endStamp == Long.MIN_VALUE) return status(1000);
        int offset = (int) Math.round((endLocal - endStamp) / 60000.0) * 60000;
        long s = startLocal - offset, e = endLocal - offset;
        if (s >= e || e > System.currentTimeMillis() + 60000) return status(1007);
        for (JSONObject ts : st.timesheets.values()) {
            if (ts.optInt("user_id") != u.getInt("id")) continue;
            long[] span = span(ts);
            if (span[0] < e && s < span[1])
                return status(1014).put("data", new JSONObject().put("id", ts.optInt("id")).put("status", ts.optInt("status")));
        }
        int id = st.nextId();
        JSONObject ts = new JSONObject().put("id", id).put("user_id", u.getInt("id")).put("project_id", p.getInt("id"))
                .put("shift_type", shift).put("category", category).put("comment", reason.trim()).put("status", 0).put("incomplete", 0)
                .put("start_ms", s).put("end_ms", e)
                .put("zone", (TimeZone.getDefault().getOffset(e) == offset ? ZoneId.systemDefault() : ZoneOffset.ofTotalSeconds(offset / 1000)).getId());
        st.timesheets.put(id, fill(st, ts));
        return ok().put("data", new JSONObject().put("id", id).put("status", 0));
    }

    /** Derives the shown fields from start_ms/end_ms (an open timesheet runs until now). */
    private static JSONObject fill(Store st, JSONObject ts) throws JSONException {
        boolean open = Store.isOpen(ts);
        long s = ts.getLong("start_ms"), e = open ? Math.max(s, System.currentTimeMillis()) : ts.getLong("end_ms");
        ZoneId z = ZoneId.of(ts.optString("zone", "Z"));
        JSONObject p = st.projects.get(ts.optInt("project_id"));
        double total = round((e - s) / 3600000.0);
        double hours = open ? 0 : round(hoursExcludingBreaks(s, e, p == null ? 0 : p.optInt("meal_break_time"), p == null ? 0 : p.optInt("dinner_break_time"), z));
        return ts.put("punch_date", DATE.format(at(s, ZoneOffset.UTC))).put("actual_start_time", TIME.format(at(s, ZoneOffset.UTC)))
                .put("punch_out_date", DATE.format(at(e, ZoneOffset.UTC))).put("actual_end_time", TIME.format(at(e, ZoneOffset.UTC)))
                .put("regulated_start_time", TIME.format(at(s, z))).put("regulated_end_time", TIME.format(at(e, z)))
                .put("total_work_time", total).put("accounting_work_time", hours).put("total_break_time", open ? 0.0 : round(Math.max(0, total - hours)));
    }

    /** The app's AddingMissedTSActivity.getHoursExcludingBreaks, in the worker's zone. */
    static double hoursExcludingBreaks(long s, long e, int noonMin, int dinnerMin, ZoneId z) {
        if (e <= s) return 0;
        LocalDate day = Instant.ofEpochMilli(s).atZone(z).toLocalDate();
        int days = e > day.plusDays(1).atStartOfDay(z).toInstant().toEpochMilli() ? 2 : 1;
        long excluded = 0;
        for (int i = 0; i < days; i++) {
            LocalDate d = day.plusDays(i);
            excluded += overlap(s, e, d, 0, 60, z) + overlap(s, e, d, 12, noonMin, z) + overlap(s, e, d, 18, dinnerMin, z);
        }
        double h = Math.max(0, e - s - excluded) / 3600000.0;
        return h > 13 ? h - 0.5 : h;
    }

    private static long overlap(long s, long e, LocalDate d, int hour, int minutes, ZoneId z) {
        long from = d.atTime(hour, 0).atZone(z).toInstant().toEpochMilli();
        return Math.max(0, Math.min(e, from + minutes * 60000L) - Math.max(s, from));
    }

    /** [start, end] in epoch ms, from start_ms/end_ms or else from the UTC date and time strings. */
    private static long[] span(JSONObject ts) {
        long s = ts.has("start_ms") ? ts.optLong("start_ms") : utc(ts.optString("punch_date") + " " + ts.optString("actual_start_time"), 0);
        long e = ts.has("end_ms") ? ts.optLong("end_ms") : Store.isOpen(ts) ? System.currentTimeMillis()
                : utc(ts.optString("punch_out_date", ts.optString("punch_date")) + " " + ts.optString("actual_end_time"), s);
        return new long[]{s, Math.max(s, e)};
    }

    // ---- helpers ----

    private static boolean approved(JSONObject u) {
        return u.optBoolean("approved");
    }

    private static int ws(JSONObject u) {
        int ws = u.optInt("working_status", 3);
        return !approved(u) ? 0 : ws == 1 || ws == 2 ? ws : 3;
    }

    private static LocalDateTime at(long ms, ZoneId z) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), z);
    }

    private static String stamp(long ms) {
        return STAMP.format(at(ms, ZoneOffset.UTC));
    }

    /** "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" read as UTC. */
    private static long utc(String v, long fallback) {
        try {
            v = v.trim();
            LocalDateTime t = v.length() == 10 ? LocalDate.parse(v, DATE).atStartOfDay() : LocalDateTime.parse(v, STAMP);
            return t.toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (Exception ex) {
            return fallback;
        }
    }

    /** The text when it is a real yyyy-MM-dd date, else "". */
    private static String date(String v) {
        try {
            return DATE.format(LocalDate.parse(v.trim(), DATE));
        } catch (Exception ex) {
            return "";
        }
    }

    private static int num(String v, int fallback) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception ex) {
            return fallback;
        }
    }

    private static long lng(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (Exception ex) {
            return Long.MIN_VALUE;
        }
    }

    private static double dbl(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception ex) {
            return Double.NaN;
        }
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }
}
