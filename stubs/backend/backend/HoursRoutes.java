// Part of the stand-in for the app's backend server: hours approval (hours/*). Every voucher allocation becomes an
// hours row, PENDING for the job code's level-1 approver ("approvers"[0]); approving moves it up the levels.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class HoursRoutes {
    private HoursRoutes() {
    }

    static void register(BackendServer s) {
        Store st = s.store;
        s.route("GET", "hours/badge", c -> c.user == null ? bad() : BackendServer.ok().put("todo", todo(st, c.user)));
        s.route("GET", "hours/options", c -> c.user == null ? bad() : BackendServer.ok()
                .put("job_codes", VoucherRoutes.jobCodes(st)).put("subject_groups", values(st.subjectGroups))
                .put("vendors", values(st.vendors)).put("me", new JSONObject().put("id", uid(c.user))
                        .put("name", name(c.user)).put("is_admin", admin(c.user))));
        s.route("GET", "hours/mine", c -> {
            if (c.user == null) return bad();
            JSONArray rows = new JSONArray();
            String state = c.param("state");
            for (JSONObject r : st.hours.values()) {
                if (r.optInt("user_id") == uid(c.user) && inRange(r, c.param("from"), c.param("to"))
                        && (empty(state) || state.equals(r.optString("state")))) rows.put(view(st, r, c.user));
            }
            return BackendServer.ok().put("rows", rows);
        });
        s.route("POST", "hours/submit", c -> {
            if (c.user == null) return bad();
            JSONArray ids = c.json.optJSONArray("ids"), errors = new JSONArray();
            int submitted = 0, auto = 0;
            for (JSONObject r : st.hours.values()) {
                if (r.optInt("user_id") != uid(c.user) || !"DRAFT".equals(r.optString("state"))) continue;
                if (ids != null ? !has(ids, r.optInt("id"))
                        : !inRange(r, c.json.optString("from"), c.json.optString("to"))) continue;
                JSONObject jc = st.jobCodes.get(r.optInt("job_code_id"));
                if (jc == null || jc.optBoolean("job_closed")) {
                    errors.put(new JSONObject().put("code", "job_closed").put("job_code", r.optString("code")));
                } else if (submit(st, r, c.user)) {
                    submitted++;
                } else {
                    auto++;
                }
            }
            return BackendServer.ok().put("submitted", submitted).put("auto_approved", auto).put("errors", errors);
        });
        s.route("GET", "hours/todo", c -> {
            if (c.user == null) return bad();
            JSONObject u = c.user;
            boolean done = "1".equals(c.param("done")), all = "1".equals(c.param("all"));
            String state = c.param("state");
            if (empty(state) || "ALL".equals(state)) state = null;
            List<JSONObject> facet = new ArrayList<>(), byState = new ArrayList<>(), rows = new ArrayList<>();
            for (JSONObject r : st.hours.values()) {
                if ("DRAFT".equals(r.optString("state"))) continue;
                if (!(done ? acted(r, u) : all ? supervises(st, r, u) : awaits(r, u))) continue;
                boolean stateOk = state == null || state.equals(r.optString("state")), narrow = matches(st, r, c);
                if (stateOk) facet.add(r);
                if (narrow) byState.add(r);
                if (stateOk && narrow) rows.add(r);
            }
            rows.sort((a, b) -> {
                int d = b.optString("punch_date").compareTo(a.optString("punch_date"));
                return d != 0 ? d : Integer.compare(b.optInt("id"), a.optInt("id"));
            });
            int off = Math.max(0, num(c.param("offset"), 0)), lim = num(c.param("limit"), 100);
            JSONArray page = new JSONArray();
            for (int i = off; i < rows.size() && i < off + lim; i++) page.put(view(st, rows.get(i), u));
            Map<String, JSONObject> jcs = new LinkedHashMap<>(), subs = new LinkedHashMap<>(),
                    users = new LinkedHashMap<>(), vendors = new LinkedHashMap<>();
            for (JSONObject r : facet) {
                count(jcs, new JSONObject().put("id", r.opt("job_code_id")).put("code", r.optString("code"))
                        .put("code_desp", r.optString("code_desp")));
                count(subs, new JSONObject().put("id", r.opt("subject_group_id")).put("name", r.optString("subject_name")));
                JSONObject owner = st.users.get(r.optInt("user_id")), v = vendor(st, r);
                count(users, new JSONObject().put("id", r.opt("user_id")).put("name", name(owner))
                        .put("vendor_id", owner == null ? null : owner.opt("vendor_id")));
                if (v != null) count(vendors, new JSONObject().put("id", v.opt("id")).put("name", v.optString("name")));
            }
            double pending = 0;
            Set<Integer> codes = new LinkedHashSet<>();
            for (JSONObject r : rows) {
                if ("PENDING".equals(r.optString("state"))) pending += r.optDouble("hours");
                codes.add(r.optInt("job_code_id"));
            }
            JSONObject by = new JSONObject().put("PENDING", 0).put("APPROVED", 0).put("REJECTED", 0);
            for (JSONObject r : byState) by.put(r.optString("state"), by.optDouble(r.optString("state")) + r.optDouble("hours"));
            JSONObject sum = new JSONObject().put("pending_hours", pending).put("filtered_hours_by_state", by);
            int jcId = num(c.param("job_code"), codes.size() == 1 ? codes.iterator().next() : -1);
            JSONObject jc = st.jobCodes.get(jcId);
            double budget = jc == null ? 0 : jc.optDouble("budget_hours", 0), used = 0;
            for (JSONObject r : st.hours.values()) {
                if (r.optInt("job_code_id") == jcId && "APPROVED".equals(r.optString("state"))) used += r.optDouble("hours");
            }
            if (budget > 0) {
                sum.put("budget_hours", budget).put("approved_total_hours", used).put("ratio", used / budget)
                        .put("ratio_after_approve", (used + pending) / budget);
            } else {
                sum.put("budget_hours", JSONObject.NULL);
            }
            return BackendServer.ok().put("total", rows.size()).put("rows", page)
                    .put("filters", new JSONObject().put("jobcodes", list(jcs)).put("subjects", list(subs))
                            .put("users", list(users)).put("vendors", list(vendors)))
                    .put("me", new JSONObject().put("is_admin", admin(u)).put("all", all && admin(u)))
                    .put("summary", sum).put("badge", new JSONObject().put("todo", todo(st, u)));
        });
        s.route("POST", "hours/act", c -> {
            if (c.user == null) return bad();
            JSONObject u = c.user;
            String action = c.json.optString("action");
            boolean approve = "approve".equals(action);
            String reason = c.json.isNull("reason") ? "" : c.json.optString("reason").trim();
            if (!approve && !"reject".equals(action)) return err(1007, "Unknown action", "");
            if (!approve && reason.isEmpty()) return err(1007, "A reason is required to reject", "reason_required");
            JSONArray ids = c.json.optJSONArray("ids");
            if (ids == null || ids.length() == 0) return err(1007, "No records chosen", "");
            Set<JSONObject> rows = new LinkedHashSet<>();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject r = st.hours.get(ids.optInt(i, -1));
                if (r == null) return err(1109, "Record " + ids.opt(i) + " not found", "");
                rows.add(r);
            }
            int changed = 0, skipped = 0, completed = 0;
            String at = now();
            for (JSONObject r : rows) {
                if (!canAct(r, u)) {
                    skipped++;
                    continue;
                }
                changed++;
                int stage = r.optInt("approve_stage", 1);
                log(r, stage, approve ? "APPROVE" : "REJECT", u, r.optInt("approver_id") != uid(u), at);
                JSONArray a = approvers(st, r);
                if (!approve) {
                    r.put("state", "REJECTED").put("reject_by", uid(u)).put("reject_by_name", name(u))
                            .put("reject_at", at).put("reject_reason", reason);
                } else if (stage < Math.min(3, a.length())) {
                    r.put("approve_stage", stage + 1).put("approver_id", a.optInt(stage) > 0 ? a.optInt(stage) : JSONObject.NULL);
                } else {
                    r.put("state", "APPROVED").put("approved_by", uid(u)).put("approved_by_name", name(u)).put("approved_at", at);
                    completed++;
                }
            }
            return BackendServer.ok().put("changed", changed).put("skipped", skipped).put("completed", completed)
                    .put("badge", new JSONObject().put("todo", todo(st, u)));
        });
    }

    /** Makes the hours row of a new allocation and submits it (PENDING at level 1, or APPROVED without approvers). */
    static void addRow(Store st, JSONObject alloc, JSONObject ts, JSONObject user) throws JSONException {
        JSONObject jc = st.jobCodes.get(alloc.getInt("job_code"));
        JSONObject sg = st.subjectGroups.get(jc.optInt("subject_group_id", -1));
        int id = st.nextId();
        JSONObject r = new JSONObject().put("id", id).put("user_id", uid(user)).put("timesheet_id", ts.getInt("id"))
                .put("source_timesheet_id", ts.getInt("id")).put("allocation_id", alloc.getInt("id"))
                .put("job_code_id", jc.getInt("id")).put("code", jc.optString("code")).put("code_desp", jc.optString("code_desp"))
                .put("subject_group_id", sg == null ? JSONObject.NULL : sg.get("id"))
                .put("subject_name", sg == null ? "" : sg.optString("name")).put("punch_date", ts.optString("punch_date"))
                .put("hours", alloc.getDouble("hours")).put("state", "DRAFT").put("stage_log", new JSONArray());
        st.hours.put(id, r);
        submit(st, r, user);
    }

    /** An approved row, or one already approved at some level, locks its allocation. */
    static boolean locked(Store st, int allocationId) {
        for (JSONObject r : st.hours.values()) {
            if (r.optInt("allocation_id") != allocationId) continue;
            String s = r.optString("state");
            if ("APPROVED".equals(s) || "PENDING".equals(s) && r.optInt("approve_stage") > 1) return true;
        }
        return false;
    }

    /** Drops the not yet handled rows of replaced allocations; rejected rows stay as history. */
    static void drop(Store st, Set<Integer> allocationIds) {
        st.hours.values().removeIf(r -> allocationIds.contains(r.optInt("allocation_id"))
                && (pending(r) || "DRAFT".equals(r.optString("state"))));
    }

    /** The allocation's row state (for voucher/history), or "". */
    static String stateOf(Store st, int allocationId) {
        String s = "";
        for (JSONObject r : st.hours.values()) if (r.optInt("allocation_id") == allocationId) s = r.optString("state");
        return s;
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    static String name(JSONObject u) {
        return u == null ? "" : (u.optString("first_name") + " " + u.optString("last_name")).trim();
    }

    static int uid(JSONObject u) {
        return u.optInt("id");
    }

    static int num(String s, int d) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return d;
        }
    }

    private static boolean submit(Store st, JSONObject r, JSONObject actor) throws JSONException {
        JSONArray a = approvers(st, r);
        String at = now();
        r.put("submitted_at", at).put("approve_stage", 1);
        log(r, 1, "SUBMIT", actor, false, at);
        if (a.length() == 0) {
            r.put("state", "APPROVED").put("approved_by", "").put("approved_by_name", "").put("approved_at", at);
            return false;
        }
        r.put("state", "PENDING").put("approver_id", a.optInt(0) > 0 ? a.optInt(0) : JSONObject.NULL);
        return true;
    }

    private static void log(JSONObject r, int level, String action, JSONObject u, boolean behalf, String at)
            throws JSONException {
        r.getJSONArray("stage_log").put(new JSONObject().put("level", level).put("action", action)
                .put("actor_id", uid(u)).put("actor_name", name(u)).put("on_behalf", behalf).put("at", at));
    }

    private static JSONArray approvers(Store st, JSONObject r) {
        JSONObject jc = st.jobCodes.get(r.optInt("job_code_id"));
        JSONArray a = jc == null ? null : jc.optJSONArray("approvers");
        return a == null ? new JSONArray() : a;
    }

    private static boolean admin(JSONObject u) {
        return u.optInt("privilege") >= 5;
    }

    private static boolean pending(JSONObject r) {
        return "PENDING".equals(r.optString("state"));
    }

    /** Awaiting the caller: the caller is the current approver (administrators also get rows without one). */
    private static boolean awaits(JSONObject r, JSONObject u) {
        int a = r.optInt("approver_id");
        return pending(r) && (a == uid(u) || a <= 0 && admin(u));
    }

    private static boolean canAct(JSONObject r, JSONObject u) {
        return pending(r) && (r.optInt("approver_id") == uid(u) || admin(u));
    }

    private static boolean acted(JSONObject r, JSONObject u) {
        JSONArray log = r.optJSONArray("stage_log");
        for (int i = 0; log != null && i < log.length(); i++) {
            JSONObject e = log.optJSONObject(i);
            if (e.optInt("actor_id") == uid(u) && !"SUBMIT".equals(e.optString("action"))) return true;
        }
        return false;
    }

    /** Supervision scope: everything for administrators, else rows of job codes the caller approves at any
     *  level, rows of the caller's reports and rows the caller acted on. */
    private static boolean supervises(Store st, JSONObject r, JSONObject u) {
        JSONObject owner = st.users.get(r.optInt("user_id"));
        return admin(u) || has(approvers(st, r), uid(u)) || acted(r, u)
                || owner != null && owner.optInt("manager_id") == uid(u);
    }

    private static JSONObject vendor(Store st, JSONObject r) {
        JSONObject owner = st.users.get(r.optInt("user_id"));
        return owner == null ? null : st.vendors.get(owner.optInt("vendor_id", -1));
    }

    private static boolean matches(Store st, JSONObject r, BackendServer.Call c) {
        JSONObject v = vendor(st, r);
        return same(c.param("job_code"), r.opt("job_code_id")) && same(c.param("subject"), r.opt("subject_group_id"))
                && same(c.param("vendor"), v == null ? null : v.opt("id")) && same(c.param("user"), r.opt("user_id"))
                && inRange(r, c.param("from"), c.param("to"));
    }

    private static boolean has(JSONArray a, int id) {
        for (int i = 0; i < a.length(); i++) if (a.optInt(i) == id) return true;
        return false;
    }

    private static boolean same(String want, Object have) {
        return empty(want) || want.equals(String.valueOf(have));
    }

    private static boolean inRange(JSONObject r, String from, String to) {
        String d = r.optString("punch_date");
        return (empty(from) || d.compareTo(from) >= 0) && (empty(to) || d.compareTo(to) <= 0);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int todo(Store st, JSONObject u) {
        int n = 0;
        for (JSONObject r : st.hours.values()) if (awaits(r, u)) n++;
        return n;
    }

    private static JSONObject view(Store st, JSONObject r, JSONObject u) throws JSONException {
        JSONObject v = new JSONObject(r.toString()), vendor = vendor(st, r);
        JSONObject approver = st.users.get(r.optInt("approver_id"));
        return v.put("user_name", name(st.users.get(r.optInt("user_id"))))
                .put("vendor_id", vendor == null ? JSONObject.NULL : vendor.get("id"))
                .put("approver_name", pending(r) ? name(approver) : "")
                .put("approver_missing", pending(r) && approver == null).put("can_act", canAct(r, u))
                .put("locked", locked(st, r.optInt("allocation_id")));
    }

    private static void count(Map<String, JSONObject> m, JSONObject item) throws JSONException {
        if (item.isNull("id")) return;
        JSONObject have = m.get(String.valueOf(item.get("id")));
        if (have == null) m.put(String.valueOf(item.get("id")), item.put("n", 1));
        else have.put("n", have.optInt("n") + 1);
    }

    private static JSONArray list(Map<String, JSONObject> m) {
        return new JSONArray(m.values());
    }

    private static JSONArray values(Map<Integer, JSONObject> m) {
        return new JSONArray(m.values());
    }

    private static JSONObject err(int status, String message, String reason) throws JSONException {
        return BackendServer.status(status).put("message", message).put("reason", reason);
    }

    private static JSONObject bad() throws JSONException {
        return err(1013, "Invalid token", "");
    }
}
