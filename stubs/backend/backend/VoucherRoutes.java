// Part of the stand-in for the app's backend server: vouchers (voucher/*), the caller's allocations of timesheet
// hours to job codes. A reallocation replaces a timesheet's whole set; each allocation gets an hours row.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class VoucherRoutes {
    private VoucherRoutes() {
    }

    static void register(BackendServer s) {
        Store st = s.store;
        s.route("GET", "voucher/jobcodes", c -> c.user == null ? BackendServer.status(1013)
                : BackendServer.ok().put("jobCodes", jobCodes(st)));
        s.route("GET", "voucher/my", c -> {
            if (c.user == null) return BackendServer.status(1013);
            String date = c.param("date");
            JSONArray out = new JSONArray();
            for (JSONObject ts : st.timesheets.values()) {
                double total = ts.optDouble("accounting_work_time", 0), used = st.allocatedTotal(ts.optInt("id"));
                if (!mine(ts, c.user) || Store.isOpen(ts) || total <= 0
                        || date != null && !date.isEmpty() && !date.equals(localDate(ts))) continue;
                out.put(new JSONObject().put("timesheet_id", ts.getInt("id")).put("punch_date", ts.optString("punch_date"))
                        .put("proj_us_num", project(st, ts, "proj_us_num")).put("proj_name", project(st, ts, "proj_name"))
                        .put("accounting_work_time", total).put("allocated_total", used)
                        .put("remaining", Math.max(0, round(total - used))).put("is_fully_allocated", used >= total - 0.005));
            }
            return BackendServer.ok().put("vouchers", out).put("jobCodes", jobCodes(st));
        });
        s.route("GET", "voucher/history", c -> {
            if (c.user == null) return BackendServer.status(1013);
            String id = c.param("timesheet_id"), date = c.param("date");
            List<JSONObject> rows = new ArrayList<>();
            for (Map.Entry<Integer, List<JSONObject>> e : st.allocations.entrySet()) {
                JSONObject ts = st.timesheets.get(e.getKey());
                if (ts == null || !mine(ts, c.user) || id != null && !id.isEmpty() && !id.equals(String.valueOf(e.getKey()))
                        || date != null && !date.isEmpty() && !date.equals(localDate(ts))) continue;
                for (JSONObject a : e.getValue()) {
                    JSONObject jc = st.jobCodes.get(a.optInt("job_code"));
                    rows.add(new JSONObject(a.toString()).put("code", jc == null ? "" : jc.optString("code"))
                            .put("code_desp", jc == null ? "" : jc.optString("code_desp"))
                            .put("punch_date", ts.optString("punch_date"))
                            .put("state", HoursRoutes.stateOf(st, a.optInt("id")))
                            .put("locked", HoursRoutes.locked(st, a.optInt("id"))));
                }
            }
            rows.sort((a, b) -> {
                int d = b.optString("allocated_at").compareTo(a.optString("allocated_at"));
                return d != 0 ? d : Integer.compare(b.optInt("id"), a.optInt("id"));
            });
            return BackendServer.ok().put("allocations", new JSONArray(rows));
        });
        s.route("POST", "voucher/reallocate", c -> {
            if (c.user == null) return BackendServer.status(1013);
            JSONObject ts = st.timesheets.get(HoursRoutes.num(c.param("timesheet_id"), -1));
            if (ts == null || !mine(ts, c.user)) return BackendServer.status(1006);
            if (Store.isOpen(ts)) return BackendServer.status(1015);
            List<double[]> items = new ArrayList<>();
            for (int i = 0; c.param("allocations[" + i + "][job_code]") != null; i++) {
                int jc = HoursRoutes.num(c.param("allocations[" + i + "][job_code]"), -1);
                double h;
                try {
                    h = round(Double.parseDouble(c.param("allocations[" + i + "][hours]").trim()));
                } catch (Exception e) {
                    h = 0;
                }
                if (!st.jobCodes.containsKey(jc) || !(h > 0)) return BackendServer.status(1007);
                items.add(new double[] {jc, h});
            }
            int tsId = ts.getInt("id");
            List<JSONObject> old = st.allocations.getOrDefault(tsId, new ArrayList<>()), kept = new ArrayList<>();
            Set<Integer> replaced = new HashSet<>();
            double requested = 0;
            for (JSONObject a : old) {
                if (!HoursRoutes.locked(st, a.getInt("id"))) {
                    replaced.add(a.getInt("id"));
                    continue;
                }
                double[] same = null;
                for (double[] it : items) {
                    if ((int) it[0] == a.getInt("job_code") && Math.abs(it[1] - a.getDouble("hours")) < 0.005) same = it;
                }
                if (same == null) return BackendServer.status(1016);
                items.remove(same);
                kept.add(a);
                requested += a.getDouble("hours");
            }
            for (double[] it : items) {
                if (st.jobCodes.get((int) it[0]).optBoolean("job_closed")) return BackendServer.status(1007);
                requested += it[1];
            }
            double available = ts.optDouble("accounting_work_time", 0);
            if (requested > available + 0.005) {
                return BackendServer.status(1007).put("available", available).put("requested", round(requested))
                        .put("excess", round(requested - available));
            }
            HoursRoutes.drop(st, replaced);
            List<JSONObject> now = new ArrayList<>(kept);
            String at = HoursRoutes.now();
            for (double[] it : items) {
                JSONObject a = new JSONObject().put("id", st.nextId()).put("timesheet_id", tsId)
                        .put("user_id", HoursRoutes.uid(c.user)).put("job_code", (int) it[0]).put("hours", it[1])
                        .put("allocated_at", at);
                now.add(a);
                HoursRoutes.addRow(st, a, ts, c.user);
            }
            st.allocations.put(tsId, now);
            return BackendServer.ok().put("was_reallocation", !old.isEmpty());
        });
    }

    /** Open job codes as the pickers read them. */
    static JSONArray jobCodes(Store st) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject jc : st.jobCodes.values()) {
            if (jc.optBoolean("job_closed")) continue;
            out.put(new JSONObject().put("id", jc.getInt("id")).put("code", jc.optString("code"))
                    .put("code_desp", jc.optString("code_desp")).put("job_category", jc.optString("job_category")));
        }
        return out;
    }

    private static boolean mine(JSONObject ts, JSONObject user) {
        return ts.optInt("user_id") == HoursRoutes.uid(user);
    }

    /** The punch-in's date in the worker's zone: the app asks by the date its user sees. */
    private static String localDate(JSONObject ts) {
        return !ts.has("start_ms") ? ts.optString("punch_date") : Instant.ofEpochMilli(ts.optLong("start_ms"))
                .atZone(ZoneId.of(ts.optString("zone", "Z"))).toLocalDate().toString();
    }

    private static String project(Store st, JSONObject ts, String key) {
        if (!ts.isNull(key)) return ts.optString(key);
        JSONObject p = st.projects.get(ts.optInt("project_id"));
        return p == null ? "" : p.optString(key);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
