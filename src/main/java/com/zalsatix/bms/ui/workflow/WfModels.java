/*
 * Turns workflow JSON responses into plain public-field objects that the UI reads directly. Each
 * nested type has a static from() that copies keys out of a JSONObject and routes string values
 * through text(), so an absent or null value arrives as "" rather than null. Detail puts together
 * a Row header, a FormSchema, a list of Nodes (each holding Tasks) and a LogEntry timeline, then
 * searches the nodes for the one where the caller's pending task sits. FormSchema keeps its source
 * object in raw and reads it again later to answer reject-comment questions that its parsed fields
 * do not capture.
 */
package com.zalsatix.bms.ui.workflow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DTOs parsed from the workflow module's JSON responses.
 */
public final class WfModels {
    private WfModels() {
    }

    /* ---- server text: missing, JSON null and the literal "null" all become "" ---- */

    public static String text(JSONObject obj, String key) {
        // org.json isNull is true both for a missing key and for an explicit JSON null, so either
        // case returns "" before optString runs; a null object also yields "".
        if (obj == null || obj.isNull(key)) return "";
        // optString gives non-string values in their text form, so a numeric value such as 12
        // comes back as "12".
        String v = obj.optString(key, "");
        // A literal "null" string is treated the same as absence, so callers can rely on isEmpty()
        // alone.
        return "null".equals(v) ? "" : v;
    }

    /* ---- instance rows ---- */

    public static class Row {
        public long id;          // instance id: `instance_id` when present, else `id`
        public long taskId;      // my task id (todo/done rows)
        public String serialNo;
        public String title;
        public String flowCode, flowName;
        public String applicantName;
        public String status, result, currentNode;
        public String submittedAt, finishedAt;
        public String nodeKey, mode, myResult, actedAt;  // todo/done rows
        public String readAt;                            // cc rows
        public JSONObject raw;

        /**
         * One shape serves every list category: keys a given list does not send stay "" for
         * strings or 0 for taskId.
         */
        public static Row from(JSONObject o) {
            Row r = new Row();
            r.raw = o;
            // Prefers a non-null instance_id and otherwise falls back to id; optLong yields 0 if
            // that key is missing too.
            r.id = o.optLong(o.has("instance_id") && !o.isNull("instance_id") ? "instance_id" : "id");
            // 0 when the row has no task_id.
            r.taskId = o.optLong("task_id", 0);
            r.serialNo = text(o, "serial_no");
            r.title = text(o, "title");
            r.flowCode = text(o, "flow_code");
            r.flowName = text(o, "flow_name");
            r.applicantName = text(o, "applicant_name");
            r.status = text(o, "status");
            r.result = text(o, "result");
            r.currentNode = text(o, "current_node");
            r.submittedAt = text(o, "submitted_at");
            r.finishedAt = text(o, "finished_at");
            r.nodeKey = text(o, "node_key");
            r.mode = text(o, "mode");
            r.myResult = text(o, "my_result");
            r.actedAt = text(o, "acted_at");
            r.readAt = text(o, "read_at");
            return r;
        }
    }

    /* ---- menu ---- */

    public static class Template {
        public String code, name, category, categoryName, icon;
        public int version;
        public boolean allowRevoke;
        public FormSchema schema;

        /**
         * version defaults to 1 and allowRevoke to false when absent, and a missing form_schema
         * still produces a non-null, empty FormSchema.
         */
        public static Template from(JSONObject o) {
            Template t = new Template();
            t.code = text(o, "code");
            t.name = text(o, "name");
            t.category = text(o, "category");
            t.categoryName = text(o, "category_name");
            t.icon = text(o, "icon");
            t.version = o.optInt("version", 1);
            t.allowRevoke = o.optBoolean("allow_revoke", false);
            t.schema = FormSchema.from(o.optJSONObject("form_schema"));
            return t;
        }
    }

    /* ---- detail ---- */

    public static class Detail {
        public Row instance;                    // instance header (status, serial_no, title, ...)
        public JSONObject formData;
        public String flowCode, flowName;
        public int flowVersion;
        public String applicantName;
        public FormSchema schema;
        public final List<Node> nodes = new ArrayList<>();
        public final List<LogEntry> timeline = new ArrayList<>();
        public Long myPendingTaskId;            // null when I have no pending task
        public String myPendingNodeKey;
        public boolean canRevoke, canCancel;

        public static Detail from(JSONObject o) {
            Detail d = new Detail();
            JSONObject instance = o.optJSONObject("instance");
            // A missing instance object is replaced by an empty one, so d.instance is never null;
            // its strings are all "" and its id is 0.
            d.instance = Row.from(instance != null ? instance : new JSONObject());
            // form_data is looked up only inside instance, and together with the check below this
            // ensures formData is a non-null object.
            d.formData = instance != null ? instance.optJSONObject("form_data") : new JSONObject();
            if (d.formData == null) {
                d.formData = new JSONObject();
            }
            JSONObject flow = o.optJSONObject("flow");
            // Without a flow object the flow strings stay null and flowVersion stays 0, not the
            // default of 1 used when flow is present.
            if (flow != null) {
                d.flowCode = text(flow, "code");
                d.flowName = text(flow, "name");
                d.flowVersion = flow.optInt("version", 1);
            }
            d.schema = FormSchema.from(o.optJSONObject("form_schema"));
            d.applicantName = text(o, "applicant_name");
            // Non-object array entries are skipped, so nodes and timeline keep server order but
            // may be shorter than the arrays.
            JSONArray nodes = o.optJSONArray("nodes");
            if (nodes != null) {
                for (int i = 0; i < nodes.length(); i++) {
                    JSONObject n = nodes.optJSONObject(i);
                    if (n != null) d.nodes.add(Node.from(n));
                }
            }
            JSONArray tl = o.optJSONArray("timeline");
            if (tl != null) {
                for (int i = 0; i < tl.length(); i++) {
                    JSONObject e = tl.optJSONObject(i);
                    if (e != null) d.timeline.add(LogEntry.from(e));
                }
            }
            // isNull covers both a missing key and JSON null, leaving the field null to mean no
            // pending task; otherwise the long is boxed.
            d.myPendingTaskId = o.isNull("my_pending_task_id") ? null : o.optLong("my_pending_task_id");
            if (d.myPendingTaskId != null) {
                // Scans every task of every node: with a pending id of 42 and node "n2" holding
                // task 42, myPendingNodeKey becomes "n2". If no task matches it stays null, and if
                // several match, the last node scanned wins.
                for (Node n : d.nodes) {           // find the node my pending task sits on
                    for (Task t : n.tasks) {
                        if (t.taskId == d.myPendingTaskId) d.myPendingNodeKey = n.key;
                    }
                }
            }
            // Both flags are false when the keys are absent.
            d.canRevoke = o.optBoolean("can_revoke", false);
            d.canCancel = o.optBoolean("can_cancel", false);
            return d;
        }
    }

    public static class Node {
        public String key, type, name, mode, status;
        public final List<Task> tasks = new ArrayList<>();

        /**
         * Tasks are parsed in array order and non-object entries are skipped; a missing tasks
         * array leaves the list empty.
         */
        public static Node from(JSONObject o) {
            Node n = new Node();
            n.key = text(o, "key");
            n.type = text(o, "type");
            n.name = text(o, "name");
            n.mode = text(o, "mode");
            n.status = text(o, "status");
            JSONArray ts = o.optJSONArray("tasks");
            if (ts != null) {
                for (int i = 0; i < ts.length(); i++) {
                    JSONObject t = ts.optJSONObject(i);
                    if (t != null) n.tasks.add(Task.from(t));
                }
            }
            return n;
        }
    }

    public static class Task {
        public long taskId, approverId;
        public String approverName, approverSrc;
        public String status, result, comment, actedAt;

        public static Task from(JSONObject o) {
            Task t = new Task();
            // optLong gives 0 for a missing task_id or approver_id.
            t.taskId = o.optLong("task_id");
            t.approverId = o.optLong("approver_id");
            t.approverName = text(o, "approver_name");
            t.approverSrc = text(o, "approver_src");
            t.status = text(o, "status");
            t.result = text(o, "result");
            t.comment = text(o, "comment");
            t.actedAt = text(o, "acted_at");
            return t;
        }
    }

    public static class LogEntry {
        public long id, actorId;
        public String actorName, action, result, comment, time;
        public JSONObject detail;

        public static LogEntry from(JSONObject o) {
            LogEntry e = new LogEntry();
            e.id = o.optLong("id");
            e.actorId = o.optLong("actor_id");
            e.actorName = text(o, "actor_name");
            e.action = text(o, "action");
            e.result = text(o, "result");
            e.comment = text(o, "comment");
            e.time = text(o, "time");
            // Unlike the string fields, detail is null when the key is absent or its value is not
            // an object.
            e.detail = o.optJSONObject("detail");
            return e;
        }
    }

    /* ---- form schema ---- */

    public static class FormSchema {
        public String titleTemplate;
        public final List<Field> fields = new ArrayList<>();
        public JSONObject raw;

        /**
         * Accepts null: the result then has raw and titleTemplate null and no fields, so
         * Template.from and Detail.from always get an object even without form_schema.
         */
        public static FormSchema from(JSONObject o) {
            FormSchema s = new FormSchema();
            s.raw = o;
            if (o == null) return s;
            s.titleTemplate = text(o, "title_template");
            JSONArray fs = o.optJSONArray("fields");
            if (fs != null) {
                for (int i = 0; i < fs.length(); i++) {
                    JSONObject f = fs.optJSONObject(i);
                    if (f != null) s.fields.add(Field.from(f));
                }
            }
            return s;
        }

        /**
         * Whether rejecting on the node with {@code nodeKey} requires a comment. True when the
         * template's top-level {@code buttons.reject.comment_required} is set; otherwise reads the
         * matching node's {@code buttons.reject.comment_required}.
         */
        public boolean rejectCommentRequired(String nodeKey) {
            // When the schema came from null there is no raw object, and no comment is ever
            // required.
            if (raw == null) return false;
            JSONObject top = raw.optJSONObject("buttons");
            if (top != null) {
                JSONObject tr = top.optJSONObject("reject");
                // A true top-level flag applies to every node and skips the per-node lookup; a
                // false or absent one falls through to it.
                if (tr != null && tr.optBoolean("comment_required", false)) return true;
            }
            JSONArray nodes = raw.optJSONArray("nodes");
            if (nodes != null && nodeKey != null) {
                for (int i = 0; i < nodes.length(); i++) {
                    JSONObject n = nodes.optJSONObject(i);
                    // Only the first node whose key matches decides. With nodes
                    // [{key:"a",buttons:{reject:{comment_required:true}}}] and nodeKey "a" the
                    // result is true, while a matching node lacking buttons or reject yields false
                    // without checking later nodes.
                    if (n != null && nodeKey.equals(text(n, "key"))) {
                        JSONObject b = n.optJSONObject("buttons");
                        JSONObject r = b != null ? b.optJSONObject("reject") : null;
                        return r != null && r.optBoolean("comment_required", false);
                    }
                }
            }
            // Also reached for a null nodeKey or a key that matches no node.
            return false;
        }
    }

    public static class Field {
        public String key, type, label, labelKey, ref, computed, accept;
        public boolean required;
        public Object defaultValue;
        public Double min, max, step;
        public Integer maxCount;
        public Integer maxLength;
        public final List<Option> options = new ArrayList<>();

        public static Field from(JSONObject f) {
            Field x = new Field();
            x.key = text(f, "key");
            x.type = text(f, "type");
            x.label = text(f, "label");
            // An empty label falls back to the key, so the label is empty only when the key is
            // too.
            if (x.label.isEmpty()) x.label = x.key;
            x.labelKey = text(f, "label_key");
            x.ref = text(f, "ref");
            x.computed = text(f, "computed");
            x.accept = text(f, "accept");
            x.required = f.optBoolean("required", false);
            // opt keeps the raw JSON type (number, string, boolean, array or object), and JSON
            // null becomes Java null.
            x.defaultValue = f.isNull("default") ? null : f.opt("default");
            // min, max, step and maxLength stay null when absent, so null means no bound rather
            // than zero.
            if (!f.isNull("min")) x.min = f.optDouble("min");
            // Which field receives max depends on type, so type must already be set above: an
            // attachment with max 5 gets maxCount 5 and leaves max null.
            if (!f.isNull("max")) {
                // for attachments "max" is a file count
                if ("attachment".equals(x.type)) x.maxCount = f.optInt("max");
                else x.max = f.optDouble("max");
            }
            if (!f.isNull("step")) x.step = f.optDouble("step");
            if (!f.isNull("maxLength")) x.maxLength = f.optInt("maxLength");
            JSONArray opts = f.optJSONArray("options");
            if (opts != null) {
                for (int i = 0; i < opts.length(); i++) {
                    // Options may be objects or bare values: {value:"x"} with no label gives
                    // Option("x","x"), and a bare 3 gives Option("3","3").
                    Object o = opts.opt(i);
                    if (o instanceof JSONObject) {
                        JSONObject jo = (JSONObject) o;
                        String lbl = text(jo, "label");
                        x.options.add(new Option(text(jo, "value"), lbl.isEmpty() ? text(jo, "value") : lbl));
                    } else if (o != null) {
                        x.options.add(new Option(String.valueOf(o), String.valueOf(o)));
                    }
                }
            }
            return x;
        }

        /**
         * A field counts as computed only when computed holds non-empty text; text() already maps
         * absence to "", and the null check covers Fields whose computed was never set.
         */
        public boolean isComputed() {
            return computed != null && !computed.isEmpty();
        }
    }

    public static class Option {
        public final String value, label;

        public Option(String value, String label) {
            this.value = value;
            this.label = label;
        }
    }
}
