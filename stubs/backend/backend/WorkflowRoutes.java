// Part of the stand-in for the app's backend server: the workflow routes (wf/*) and the attachment blob URLs
// (files/{key}), with templates from templates.json beside this file and instances, tasks and blobs in memory.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WorkflowRoutes {
    static final long MAX_BYTES = 10L << 20;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final BackendServer s;
    private final Store st;
    private final Map<String, JSONObject> templates = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> instances = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> tasks = new LinkedHashMap<>();
    /** s3_key -> {s3_key, owner, file_name, mime_type, bytes, sig (until uploaded), sha256 (once uploaded)} */
    private final Map<String, JSONObject> blobs = new HashMap<>();
    private final Map<String, byte[]> data = new HashMap<>();
    /** "key?sig" -> expiry millis of a download URL */
    private final Map<String, Long> downloads = new HashMap<>();

    private WorkflowRoutes(BackendServer s) {
        this.s = s;
        this.st = s.store;
        try (InputStream in = WorkflowRoutes.class.getResourceAsStream("templates.json")) {
            JSONArray a = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("templates");
            for (int i = 0; i < a.length(); i++) templates.put(a.getJSONObject(i).getString("code"), a.getJSONObject(i));
        } catch (Exception e) {
            throw new IllegalStateException("templates.json", e);
        }
    }

    static void register(BackendServer s) {
        new WorkflowRoutes(s).routes();
    }

    private void on(String method, String path, BackendServer.Route r) {
        s.route(method, path, c -> c.user == null ? err(1013, "invalid token") : r.handle(c));
    }

    private void routes() {
        on("GET", "wf/templates", c -> {
            JSONArray a = new JSONArray();
            for (JSONObject t : templates.values()) if (t.optBoolean("enabled", true)) a.put(t);
            JSONObject u = c.user;
            return BackendServer.ok().put("templates", a).put("me", o("id", u.opt("id"), "email", u.opt("email"),
                    "first_name", u.opt("first_name"), "last_name", u.opt("last_name"),
                    "department", u.opt("department"), "project", u.opt("project_id")));
        });
        on("POST", "wf/submit", this::submit);
        for (String kind : new String[]{"todo", "done", "mine", "cc"}) on("GET", "wf/" + kind, c -> list(c, kind));
        on("GET", "wf/instance/{id}", this::detail);
        on("PUT", "wf/task/{id}/approve", c -> act(c, true));
        on("PUT", "wf/task/{id}/reject", c -> act(c, false));
        on("PUT", "wf/instance/{id}/revoke", c -> {
            JSONObject inst = instances.get(num(c.vars.get("id")));
            int uid = uid(c);
            if (inst == null) return err(1109, "not found");
            if (inst.getInt("applicant_id") != uid || !template(inst).optBoolean("allow_revoke")) return err(1107, "not allowed");
            if (!running(inst)) return err(1104, "instance closed");
            log(inst, uid, "REVOKE", "", c.json.optString("comment", "").trim());
            finish(inst, "TERMINATED", "");
            return BackendServer.ok().put("badge", badge(uid));
        });
        on("POST", "wf/instance/{id}/comment", c -> {
            JSONObject inst = instances.get(num(c.vars.get("id")));
            if (inst == null) return err(1109, "not found");
            if (!visible(inst, c.user)) return err(1107, "not allowed");
            String text = c.json.optString("text", "").trim();
            if (text.isEmpty()) return err(1101, "empty comment");
            log(inst, uid(c), "COMMENT", "", text);
            return BackendServer.ok();
        });
        on("GET", "wf/badge", c -> {
            JSONObject b = badge(uid(c));
            return BackendServer.ok().put("todo", b.get("todo")).put("cc_unread", b.get("cc_unread"));
        });
        on("POST", "wf/uploadtoken", c -> {
            String name = c.json.optString("file_name", "").trim(), mime = c.json.optString("mime_type", "");
            long bytes = c.json.optLong("bytes", -1);
            if (bytes > MAX_BYTES) return err(1101, "file too large").put("detail", o("errors", o("file", "too_large")));
            if (name.isEmpty() || bytes < 0) return err(1100, "bad file");
            String key = "att" + st.nextId() + "-" + rnd(), sig = rnd();
            if (mime.isEmpty()) mime = "application/octet-stream";
            blobs.put(key, o("s3_key", key, "owner", uid(c), "file_name", name, "mime_type", mime, "bytes", bytes, "sig", sig));
            // The PUT's Content-Type is ours to choose; json/form types would make the server parse the bytes.
            String put = mime.contains("json") || mime.contains("form") ? "application/octet-stream" : mime;
            return BackendServer.ok().put("s3_key", key).put("mime_type", put)
                    .put("upload_url", s.baseUrl() + "files/" + key + "?sig=" + sig);
        });
        s.rawRoute("PUT", "files/{key}", c -> {
            String key = c.vars.get("key");
            JSONObject b = blobs.get(key);
            if (b == null || b.optString("sig").isEmpty() || !b.optString("sig").equals(c.query.get("sig"))
                    || c.body.length != b.getLong("bytes")) return null;
            data.put(key, c.body);
            b.remove("sig");
            b.put("sha256", sha256(c.body));
            return BackendServer.ok();
        });
        on("POST", "wf/downloadtoken", c -> {
            String key = c.json.optString("s3_key", "");
            JSONObject b = blobs.get(key);
            if (b == null || !data.containsKey(key)) return err(1109, "not found");
            boolean may = b.getInt("owner") == uid(c);
            for (JSONObject inst : instances.values()) {
                if (!may && has(inst.getJSONArray("blob_keys"), key) && visible(inst, c.user)) may = true;
            }
            if (!may) return err(1107, "not allowed");
            String sig = rnd();
            downloads.put(key + "?" + sig, System.currentTimeMillis() + 600_000L);
            return BackendServer.ok().put("download_url", s.baseUrl() + "files/" + key + "?sig=" + sig);
        });
        s.rawRoute("GET", "files/{key}", c -> {
            Long exp = downloads.get(c.vars.get("key") + "?" + c.query.get("sig"));
            return exp == null || exp < System.currentTimeMillis() ? null : data.get(c.vars.get("key"));
        });
    }

    // ---- submit ----

    private Object submit(BackendServer.Call c) throws Exception {
        JSONObject t = templates.get(c.json.optString("flow_code", ""));
        if (t == null || !t.optBoolean("enabled", true)) return err(1106, t == null ? "unknown template" : "template disabled");
        JSONObject schema = t.getJSONObject("form_schema"), in = c.json.optJSONObject("form_data");
        JSONObject form = new JSONObject(), errors = new JSONObject();
        JSONArray keys = new JSONArray();
        int uid = uid(c);
        validate(schema, in == null ? new JSONObject() : in, uid, form, errors, keys);
        if (errors.length() > 0) return err(1101, "invalid form").put("detail", o("errors", errors));

        int id = st.nextId();
        JSONArray defs = schema.optJSONArray("nodes"), nodes = new JSONArray();
        if (defs == null || defs.length() == 0) return err(1105, "no approver");
        for (int i = 0; i < defs.length(); i++) {
            JSONObject d = defs.getJSONObject(i);
            Object rule = d.opt("approver");
            List<Integer> ids = new ArrayList<>();
            if ("manager".equals(rule)) ids.add(c.user.optInt("manager_id", -1));
            else if (rule instanceof JSONArray) for (int k = 0; k < ((JSONArray) rule).length(); k++) ids.add(((JSONArray) rule).optInt(k));
            ids.removeIf(a -> !st.users.containsKey(a));
            if (ids.isEmpty()) return err(1105, "no approver");
            JSONArray ts = new JSONArray();
            for (int a : ids) {
                ts.put(o("task_id", st.nextId(), "instance_id", id, "node_key", d.getString("key"), "approver_id", a,
                        "approver_name", name(a), "approver_src", rule instanceof String ? rule : "user",
                        "status", i == 0 ? "RUNNING" : "NEW", "result", "", "comment", "", "acted_at", ""));
            }
            nodes.put(o("key", d.getString("key"), "type", d.optString("type", "approve"), "name", d.optString("name"),
                    "mode", d.optString("mode", "OR"), "status", i == 0 ? "RUNNING" : "PENDING", "tasks", ts));
        }
        JSONObject inst = o("id", id, "serial_no", String.format("WF-%d-%04d", LocalDate.now().getYear(), id),
                "title", title(t, form, c.user), "flow_code", t.getString("code"), "flow_name", t.optString("name"),
                "flow_version", t.optInt("version", 1), "applicant_id", uid, "applicant_name", name(uid),
                "status", "RUNNING", "result", "", "current_node", defs.getJSONObject(0).getString("key"),
                "submitted_at", now(), "finished_at", JSONObject.NULL, "form_data", form,
                "nodes", nodes, "timeline", new JSONArray(), "cc", new JSONArray(), "blob_keys", keys);
        for (int i = 0; i < nodes.length(); i++) {
            JSONArray ts = nodes.getJSONObject(i).getJSONArray("tasks");
            for (int k = 0; k < ts.length(); k++) tasks.put(ts.getJSONObject(k).getInt("task_id"), ts.getJSONObject(k));
        }
        instances.put(id, inst);
        log(inst, uid, "SUBMIT", "", "");
        JSONArray ccIds = t.optJSONArray("cc");
        StringBuilder names = new StringBuilder();
        for (int i = 0; ccIds != null && i < ccIds.length(); i++) {
            int cid = ccIds.optInt(i);
            if (cid == uid || !st.users.containsKey(cid)) continue;
            inst.getJSONArray("cc").put(o("user_id", cid, "user_name", name(cid), "read_at", JSONObject.NULL));
            names.append(names.length() > 0 ? ", " : "").append(name(cid));
        }
        if (names.length() > 0) log(inst, 0, "CC", "", names.toString());
        return BackendServer.ok().put("instance", o("id", id, "serial_no", inst.getString("serial_no")));
    }

    private void validate(JSONObject schema, JSONObject in, int uid, JSONObject out, JSONObject errors, JSONArray keys)
            throws Exception {
        JSONArray fields = schema.optJSONArray("fields");
        List<JSONObject> computed = new ArrayList<>();
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject f = fields.getJSONObject(i);
            if (!f.optString("computed").isEmpty()) {
                computed.add(f);
                continue;
            }
            String k = f.getString("key");
            Object v = in.isNull(k) ? null : in.opt(k);
            if (v == null || v.toString().trim().isEmpty() || v instanceof JSONArray && ((JSONArray) v).length() == 0) {
                if (f.optBoolean("required")) errors.put(k, "required");
                continue;
            }
            String r = check(f, v, uid, out, keys);
            if (r != null) errors.put(k, r);
        }
        for (JSONObject f : computed) {
            Matcher m = Pattern.compile("\\s*(\\w+)\\(\\s*(\\w+)\\s*,\\s*(\\w+)\\s*\\)\\s*").matcher(f.getString("computed"));
            if (!m.matches() || !out.has(m.group(2)) || !out.has(m.group(3))) continue;
            String a = out.getString(m.group(2)), b = out.getString(m.group(3));
            try {
                if ("diff_days".equals(m.group(1))) {
                    long days = LocalDate.parse(b).toEpochDay() - LocalDate.parse(a).toEpochDay() + 1;
                    if (days < 1) errors.put(m.group(3), "bad_daterange");
                    else out.put(f.getString("key"), days);
                } else if ("diff_hours".equals(m.group(1))) {
                    int min = minutes(b) - minutes(a);
                    out.put(f.getString("key"), Math.round((min < 0 ? min + 1440 : min) / 60.0 * 100) / 100.0);
                }
            } catch (RuntimeException ignored) {
                // sources of another type: no value
            }
        }
    }

    /** Checks one non-empty value against its field; puts the normalised value into out, or returns the reason. */
    private String check(JSONObject f, Object v, int uid, JSONObject out, JSONArray keys) throws Exception {
        String k = f.getString("key"), str = v.toString().trim();
        switch (f.optString("type")) {
            case "number": case "money": {
                double d = v instanceof Number ? ((Number) v).doubleValue() : dbl(str);
                if (Double.isNaN(d) || Double.isInfinite(d)) return "not_a_number";
                if (f.has("min") && d < f.getDouble("min")) return "below_min";
                if (f.has("max") && d > f.getDouble("max")) return "above_max";
                out.put(k, d);
                return null;
            }
            case "text": case "textarea":
                if (f.has("maxLength") && str.length() > f.getInt("maxLength")) return "too_long";
                out.put(k, str);
                return null;
            case "ref": {
                double d = v instanceof Number ? ((Number) v).doubleValue() : dbl(str);
                if (d != Math.rint(d) || d <= 0 || "project".equals(f.optString("ref")) && !st.projects.containsKey((int) d)) return "bad_ref";
                out.put(k, (int) d);
                return null;
            }
            case "select":
                if (!options(f).contains(str)) return "not_in_options";
                out.put(k, str);
                return null;
            case "multiselect": {
                if (!(v instanceof JSONArray)) return "not_an_array";
                JSONArray a = (JSONArray) v, norm = new JSONArray();
                for (int i = 0; i < a.length(); i++) {
                    if (!options(f).contains(String.valueOf(a.opt(i)))) return "not_in_options";
                    norm.put(String.valueOf(a.opt(i)));
                }
                out.put(k, norm);
                return null;
            }
            case "date":
                if (!date(str)) return "bad_date";
                out.put(k, str);
                return null;
            case "time":
                if (!str.matches("([01]\\d|2[0-3]):[0-5]\\d")) return "bad_time";
                out.put(k, str);
                return null;
            case "daterange": {
                JSONArray a = v instanceof JSONArray ? (JSONArray) v : null;
                if (a == null || a.length() != 2 || !date(a.optString(0)) || !date(a.optString(1))
                        || a.optString(0).compareTo(a.optString(1)) > 0) return "bad_daterange";
                out.put(k, new JSONArray().put(a.optString(0)).put(a.optString(1)));
                return null;
            }
            case "attachment": {
                if (!(v instanceof JSONArray)) return "not_an_array";
                JSONArray a = (JSONArray) v, norm = new JSONArray();
                if (f.has("max") && a.length() > f.getInt("max")) return "too_many_files";
                for (int i = 0; i < a.length(); i++) {
                    JSONObject m = a.optJSONObject(i);
                    String key = m == null ? "" : m.optString("s3_key");
                    JSONObject b = blobs.get(key);
                    if (b == null || !data.containsKey(key) || b.getInt("owner") != uid
                            || m.has("bytes") && m.optLong("bytes") != b.getLong("bytes")
                            || !m.optString("sha256").isEmpty() && !m.optString("sha256").equalsIgnoreCase(b.getString("sha256"))) return "bad_attachment";
                    if (b.getLong("bytes") > MAX_BYTES) return "too_large";
                    norm.put(o("s3_key", key, "file_name", b.get("file_name"), "bytes", b.get("bytes"), "sha256", b.get("sha256")));
                    keys.put(key);
                }
                out.put(k, norm);
                return null;
            }
            default:
                return null; // read-only types carry no value
        }
    }

    private String title(JSONObject t, JSONObject form, JSONObject user) throws Exception {
        String tpl = t.getJSONObject("form_schema").optString("title_template", "");
        if (tpl.isEmpty()) return t.optString("name");
        Map<String, JSONObject> fields = new HashMap<>();
        JSONArray fs = t.getJSONObject("form_schema").optJSONArray("fields");
        for (int i = 0; fs != null && i < fs.length(); i++) fields.put(fs.getJSONObject(i).getString("key"), fs.getJSONObject(i));
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(tpl);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String k = m.group(1);
            Object v = "applicant".equals(k) ? name(user.getInt("id")) : form.opt(k);
            String text = v == null ? "" : v instanceof Number ? new BigDecimal(v.toString()).stripTrailingZeros().toPlainString()
                    : v instanceof JSONArray ? join((JSONArray) v) : v.toString();
            JSONArray opts = fields.containsKey(k) ? fields.get(k).optJSONArray("options") : null;
            for (int i = 0; opts != null && i < opts.length(); i++) {
                JSONObject op = opts.optJSONObject(i);
                if (op != null && text.equals(op.optString("value"))) text = op.optString("label", text);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(text));
        }
        return m.appendTail(sb).toString().trim();
    }

    // ---- lists, detail ----

    private Object list(BackendServer.Call c, String kind) throws Exception {
        int uid = uid(c), off = Math.max(0, num(c.query.get("offset"))), lim = num(c.query.get("limit"));
        lim = lim <= 0 ? 20 : Math.min(lim, 100);
        List<JSONObject> rows = new ArrayList<>();
        boolean byTask = "todo".equals(kind) || "done".equals(kind);
        if (byTask) {
            List<JSONObject> all = new ArrayList<>(tasks.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject t = all.get(i);
                boolean acted = !t.optString("result").isEmpty();
                if (t.getInt("approver_id") != uid || ("todo".equals(kind) ? !"RUNNING".equals(t.getString("status")) : !acted)) continue;
                JSONObject inst = instances.get(t.getInt("instance_id"));
                rows.add(row(inst).put("task_id", t.get("task_id")).put("node_key", t.get("node_key"))
                        .put("mode", node(inst, t.getString("node_key")).opt("mode"))
                        .put("my_result", t.get("result")).put("acted_at", t.get("acted_at")));
            }
            if ("done".equals(kind)) rows.sort((a, b) -> b.optString("acted_at").compareTo(a.optString("acted_at")));
        } else {
            List<JSONObject> all = new ArrayList<>(instances.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject inst = all.get(i), cc = ccOf(inst, uid);
                if ("mine".equals(kind) && inst.getInt("applicant_id") == uid) rows.add(row(inst));
                if ("cc".equals(kind) && cc != null) rows.add(row(inst).put("read_at", cc.get("read_at")));
            }
        }
        JSONArray page = new JSONArray();
        for (int i = off; i < rows.size() && i < off + lim; i++) page.put(rows.get(i));
        return BackendServer.ok().put(byTask ? "tasks" : "instances", o("total", rows.size(), "rows", page));
    }

    private Object detail(BackendServer.Call c) throws Exception {
        JSONObject inst = instances.get(num(c.vars.get("id")));
        if (inst == null) return err(1109, "not found");
        if (!visible(inst, c.user)) return err(1107, "not allowed");
        int uid = uid(c);
        JSONObject cc = ccOf(inst, uid), t = template(inst);
        if (cc != null && cc.isNull("read_at")) cc.put("read_at", now());
        Object pending = JSONObject.NULL;
        for (JSONObject task : tasks.values()) {
            if (task.getInt("instance_id") == inst.getInt("id") && task.getInt("approver_id") == uid
                    && "RUNNING".equals(task.getString("status"))) pending = task.get("task_id");
        }
        return BackendServer.ok().put("instance", row(inst).put("form_data", inst.get("form_data")))
                .put("flow", o("code", t.get("code"), "name", t.opt("name"), "version", inst.get("flow_version")))
                .put("form_schema", t.get("form_schema")).put("applicant_name", inst.get("applicant_name"))
                .put("nodes", inst.get("nodes")).put("timeline", inst.get("timeline")).put("cc", inst.get("cc"))
                .put("my_pending_task_id", pending).put("can_cancel", false)
                .put("can_revoke", inst.getInt("applicant_id") == uid && running(inst) && t.optBoolean("allow_revoke"));
    }

    private JSONObject row(JSONObject inst) throws Exception {
        JSONObject r = new JSONObject();
        for (String k : new String[]{"id", "serial_no", "title", "flow_code", "flow_name", "applicant_name", "status",
                "result", "current_node", "submitted_at", "finished_at"}) r.put(k, inst.get(k));
        return r.put("instance_id", inst.get("id"));
    }

    // ---- actions ----

    private Object act(BackendServer.Call c, boolean agree) throws Exception {
        JSONObject task = tasks.get(num(c.vars.get("id")));
        int uid = uid(c);
        if (task == null) return err(1109, "not found");
        if (task.getInt("approver_id") != uid) return err(1102, "not your task");
        if (!"RUNNING".equals(task.getString("status"))) return err(1103, "task not running");
        JSONObject inst = instances.get(task.getInt("instance_id")), node = node(inst, task.getString("node_key"));
        if (!running(inst)) return err(1104, "instance closed");
        String comment = c.json.optString("comment", "").trim();
        if (!agree && comment.isEmpty() && commentRequired(template(inst).getJSONObject("form_schema"), node.getString("key")))
            return err(1108, "comment required");
        String result = agree ? "AGREE" : "REFUSE";
        task.put("status", "DONE").put("result", result).put("comment", comment).put("acted_at", now());
        log(inst, uid, agree ? "APPROVE" : "REJECT", result, comment);
        JSONArray ts = node.getJSONArray("tasks");
        boolean nodeDone = true; // OR: one answer settles the node; AND: every approver must agree
        for (int i = 0; agree && "AND".equals(node.optString("mode")) && i < ts.length(); i++) {
            if (!"AGREE".equals(ts.getJSONObject(i).optString("result"))) nodeDone = false;
        }
        if (nodeDone) {
            for (int i = 0; i < ts.length(); i++) {
                JSONObject o = ts.getJSONObject(i);
                if ("RUNNING".equals(o.getString("status"))) o.put("status", "CANCELED");
            }
            node.put("status", agree ? "APPROVED" : "REJECTED");
            JSONObject next = null;
            JSONArray nodes = inst.getJSONArray("nodes");
            for (int i = 0; agree && next == null && i < nodes.length(); i++) {
                if ("PENDING".equals(nodes.getJSONObject(i).getString("status"))) next = nodes.getJSONObject(i);
            }
            if (next == null) {
                finish(inst, "COMPLETED", result);
            } else {
                next.put("status", "RUNNING");
                inst.put("current_node", next.getString("key"));
                JSONArray nt = next.getJSONArray("tasks");
                for (int i = 0; i < nt.length(); i++) nt.getJSONObject(i).put("status", "RUNNING");
            }
        }
        return BackendServer.ok().put("badge", badge(uid));
    }

    /** Closes an instance: COMPLETED with AGREE/REFUSE (timeline FINISH), or TERMINATED when revoked. */
    private void finish(JSONObject inst, String status, String result) throws Exception {
        inst.put("status", status).put("result", result).put("finished_at", now()).put("current_node", "");
        JSONArray nodes = inst.getJSONArray("nodes");
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject n = nodes.getJSONObject(i);
            if ("RUNNING".equals(n.getString("status")) || "PENDING".equals(n.getString("status"))) n.put("status", "CANCELED");
            JSONArray ts = n.getJSONArray("tasks");
            for (int k = 0; k < ts.length(); k++) {
                String ss = ts.getJSONObject(k).getString("status");
                if ("RUNNING".equals(ss) || "NEW".equals(ss)) ts.getJSONObject(k).put("status", result.isEmpty() ? "TERMINATED" : "CANCELED");
            }
        }
        if ("COMPLETED".equals(status)) log(inst, 0, "FINISH", result, "");
    }

    private static boolean commentRequired(JSONObject schema, String nodeKey) {
        JSONObject b = schema.optJSONObject("buttons");
        if (b != null && b.optJSONObject("reject") != null && b.optJSONObject("reject").optBoolean("comment_required")) return true;
        JSONArray nodes = schema.optJSONArray("nodes");
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject n = nodes.optJSONObject(i);
            if (n == null || !nodeKey.equals(n.optString("key"))) continue;
            JSONObject r = n.optJSONObject("buttons") == null ? null : n.optJSONObject("buttons").optJSONObject("reject");
            return r != null && r.optBoolean("comment_required");
        }
        return false;
    }

    // ---- helpers ----

    private JSONObject badge(int uid) throws Exception {
        int todo = 0, cc = 0;
        for (JSONObject t : tasks.values()) if (t.getInt("approver_id") == uid && "RUNNING".equals(t.getString("status"))) todo++;
        for (JSONObject inst : instances.values()) {
            JSONObject e = ccOf(inst, uid);
            if (e != null && e.isNull("read_at")) cc++;
        }
        return o("todo", todo, "cc_unread", cc);
    }

    private boolean visible(JSONObject inst, JSONObject user) throws Exception {
        int uid = user.getInt("id");
        if (inst.getInt("applicant_id") == uid || user.optInt("privilege") >= 5 || ccOf(inst, uid) != null) return true;
        for (JSONObject t : tasks.values()) if (t.getInt("instance_id") == inst.getInt("id") && t.getInt("approver_id") == uid) return true;
        return false;
    }

    private void log(JSONObject inst, int actor, String action, String result, String comment) throws Exception {
        inst.getJSONArray("timeline").put(o("id", st.nextId(), "instance_id", inst.get("id"), "actor_id", actor,
                "actor_name", actor == 0 ? "" : name(actor), "action", action, "result", result, "comment", comment,
                "time", now(), "detail", new JSONObject()));
    }

    private static JSONObject ccOf(JSONObject inst, int uid) {
        JSONArray a = inst.optJSONArray("cc");
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i).optInt("user_id") == uid) return a.optJSONObject(i);
        return null;
    }

    private static JSONObject node(JSONObject inst, String key) throws Exception {
        JSONArray n = inst.getJSONArray("nodes");
        for (int i = 0; i < n.length(); i++) if (key.equals(n.getJSONObject(i).getString("key"))) return n.getJSONObject(i);
        throw new IllegalStateException("node " + key);
    }

    private JSONObject template(JSONObject inst) {
        return templates.get(inst.optString("flow_code"));
    }

    private static boolean running(JSONObject inst) {
        return "RUNNING".equals(inst.optString("status"));
    }

    private String name(int uid) {
        JSONObject u = st.users.get(uid);
        return u == null ? "" : (u.optString("first_name") + " " + u.optString("last_name")).trim();
    }

    private static int uid(BackendServer.Call c) {
        return c.user.optInt("id");
    }

    private static Set<String> options(JSONObject f) {
        Set<String> out = new HashSet<>();
        JSONArray a = f.optJSONArray("options");
        for (int i = 0; a != null && i < a.length(); i++) {
            Object o = a.opt(i);
            out.add(o instanceof JSONObject ? ((JSONObject) o).optString("value") : String.valueOf(o));
        }
        return out;
    }

    private static boolean has(JSONArray a, String v) {
        for (int i = 0; i < a.length(); i++) if (v.equals(a.optString(i))) return true;
        return false;
    }

    private static String join(JSONArray a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length(); i++) sb.append(i > 0 ? ", " : "").append(a.opt(i));
        return sb.toString();
    }

    private static boolean date(String s) {
        try {
            return s.matches("\\d{4}-\\d{2}-\\d{2}") && LocalDate.parse(s) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static int minutes(String hm) {
        return Integer.parseInt(hm.substring(0, 2)) * 60 + Integer.parseInt(hm.substring(3, 5));
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String rnd() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String sha256(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static JSONObject err(int status, String message) throws Exception {
        return BackendServer.status(status).put("message", message);
    }

    static JSONObject o(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }
}
