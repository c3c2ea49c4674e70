// Part of the stand-in for the app's backend server: the in-memory state, seeded from seed.json.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    /** Rows keyed by id, each a JSONObject with the seed's field names (users: id, email, password, first_name, ...). */
    public final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> projects = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> jobCodes = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> vendors = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> subjectGroups = new LinkedHashMap<>();
    /** Timesheets keyed by id (fields as usertimesheets sends them, plus user_id). */
    // Timesheet fields: id, user_id, project_id, shift_type (1-3), category (0-7), comment, status (0 pending, 1 approved, 2 rejected, 3 in progress = open; see isOpen), incomplete (0; 1 = punch-in half missing), punch_date, punch_out_date, actual_start_time, actual_end_time (UTC), regulated_start_time/_end_time (local), total_work_time, total_break_time, accounting_work_time (hours, 0 while open), start_ms, end_ms (epoch ms; no end_ms while open), zone; users also carry working_status (0-3), token, latest_latitude/_longitude/_tracking_time.
    public final Map<Integer, JSONObject> timesheets = new LinkedHashMap<>();
    /** Committed allocations: timesheet id -> rows {id, timesheet_id, user_id, job_code, hours, allocated_at}. */
    public final Map<Integer, List<JSONObject>> allocations = new LinkedHashMap<>();
    /** Hours rows keyed by id, one per allocation (see HoursRoutes): user_id, timesheet_id, allocation_id,
     *  job_code_id, punch_date, hours, state DRAFT/PENDING/APPROVED/REJECTED, approve_stage, approver_id, stage_log. */
    public final Map<Integer, JSONObject> hours = new LinkedHashMap<>();
    /** token -> user id */
    public final Map<String, Integer> tokens = new LinkedHashMap<>();
    private int nextId = 1000;

    public int nextId() {
        return nextId++;
    }

    public JSONObject userByEmail(String email) {
        for (JSONObject u : users.values()) if (email != null && email.trim().equalsIgnoreCase(u.optString("email"))) return u;
        return null;
    }

    /** Gives the user a new token; the old one becomes unknown. */
    public String issueToken(JSONObject user) throws org.json.JSONException {
        tokens.remove(user.optString("token"));
        String t = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, user.getInt("id"));
        user.put("token", t);
        return t;
    }

    public static boolean isOpen(JSONObject ts) {
        return ts.optInt("status") == 3;
    }

    /** The user's in-progress timesheet, or null. */
    public JSONObject openTimesheet(int userId) {
        for (JSONObject t : timesheets.values()) if (t.optInt("user_id") == userId && isOpen(t)) return t;
        return null;
    }

    public double allocatedTotal(int timesheetId) {
        double sum = 0;
        List<JSONObject> rows = allocations.get(timesheetId);
        if (rows != null) for (JSONObject r : rows) sum += r.optDouble("hours", 0);
        return Math.round(sum * 100) / 100.0;
    }

    public JSONObject userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public static Store seeded() throws IOException {
        Store s = new Store();
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            load(seed.getJSONArray("users"), s.users);
            load(seed.getJSONArray("projects"), s.projects);
            load(seed.getJSONArray("job_codes"), s.jobCodes);
            load(seed.getJSONArray("vendors"), s.vendors);
            load(seed.getJSONArray("subject_groups"), s.subjectGroups);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        return s;
    }

    private static void load(JSONArray rows, Map<Integer, JSONObject> into) throws org.json.JSONException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            into.put(row.getInt("id"), row);
        }
    }

    public static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }
}
