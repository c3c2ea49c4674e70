package com.zalsatix.bms.ui.workflow;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.zalsatix.bms.Constants;
import com.zalsatix.bms.MMS_Application;
import com.zalsatix.bms.MyJsonRequest;
import com.zalsatix.bms.UserData;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Volley client for the workflow module. Responses carry {@code {status,message,detail}} at the
 * top level, so callers read the server message on error.
 *
 * Every request sends the current UI language in the {@code lang} header. Only GETs are retried;
 * the write endpoints must not be retried on a silent timeout.
 */
public final class WorkflowApi {
    private WorkflowApi() {
    }

    /* ---- list categories ---- */
    public static final String LIST_CC = "cc";
    public static final String LIST_DONE = "done";
    public static final String LIST_MINE = "mine";
    public static final String LIST_TODO = "todo";
    public static final int PAGE_SIZE = 20;

    /* ---- response status (server `status` field) ---- */
    public static final int OK = 0;
    public static final int SESSION_TIMEOUT = 600;
    public static final int DB_ERROR = 1000;
    /** Client-side sentinel: the request never reached the server (timeout/no network). */
    public static final int STATUS_NETWORK = -1;

    public static final int WF_ERROR = 1100;
    public static final int WF_INVALID_FORM = 1101;
    public static final int WF_NOT_YOUR_TASK = 1102;
    public static final int WF_TASK_NOT_RUNNING = 1103;
    public static final int WF_INSTANCE_CLOSED = 1104;
    public static final int WF_NO_APPROVER = 1105;
    public static final int WF_TEMPLATE_DISABLED = 1106;
    public static final int WF_NOT_ALLOWED = 1107;
    public static final int WF_COMMENT_REQUIRED = 1108;
    public static final int WF_NOT_FOUND = 1109;
    public static final int WF_HANDLER_ERROR = 1110;

    public interface Callback {
        /** Called when {@code status == 0} with the whole response object. */
        void onSuccess(JSONObject response);

        /** Any non-zero status or network failure. */
        void onError(int status, String serverMessage, JSONObject detail);
    }

    /* ---- endpoints ---- */

    public static void templates(Context c, Callback cb) {
        get(c, "wf/templates", cb);
    }

    /**
     * attachments is always sent as an empty array, and formData goes as given.
     */
    public static void submit(Context c, String flowCode, JSONObject formData, Callback cb) {
        JSONObject body = new JSONObject();
        // JSONObject.put declares a checked JSONException, which is why these puts sit in a try.
        try {
            body.put("flow_code", flowCode);
            body.put("form_data", formData);
            body.put("attachments", new JSONArray());
        } catch (Exception ignored) {
        }
        send(c, Request.Method.POST, "wf/submit", body, false, cb);
    }

    public static void list(Context c, String category, int offset, int limit, Callback cb) {
        get(c, "wf/" + category + "?offset=" + offset + "&limit=" + limit, cb);
    }

    public static void detail(Context c, long instanceId, Callback cb) {
        get(c, "wf/instance/" + instanceId, cb);
    }

    public static void approve(Context c, long taskId, String comment, Callback cb) {
        // A write, so it is sent without retry.
        send(c, Request.Method.PUT, "wf/task/" + taskId + "/approve", commentBody(comment), false, cb);
    }

    public static void reject(Context c, long taskId, String comment, Callback cb) {
        send(c, Request.Method.PUT, "wf/task/" + taskId + "/reject", commentBody(comment), false, cb);
    }

    public static void revoke(Context c, long instanceId, String comment, Callback cb) {
        send(c, Request.Method.PUT, "wf/instance/" + instanceId + "/revoke", commentBody(comment), false, cb);
    }

    public static void comment(Context c, long instanceId, String text, Callback cb) {
        JSONObject body = new JSONObject();
        try {
            body.put("text", text);
            body.put("attachments", new JSONArray());
        } catch (Exception ignored) {
        }
        send(c, Request.Method.POST, "wf/instance/" + instanceId + "/comment", body, false, cb);
    }

    public static void badge(Context c, Callback cb) {
        get(c, "wf/badge", cb);
    }

    public static void uploadToken(Context c, String fileName, String mimeType, long bytes, Callback cb) {
        JSONObject body = new JSONObject();
        try {
            body.put("file_name", fileName);
            body.put("mime_type", mimeType);
            body.put("bytes", bytes);
        } catch (Exception ignored) {
        }
        send(c, Request.Method.POST, "wf/uploadtoken", body, false, cb);
    }

    public static void downloadToken(Context c, String s3Key, Callback cb) {
        JSONObject body = new JSONObject();
        try {
            body.put("s3_key", s3Key);
        } catch (Exception ignored) {
        }
        send(c, Request.Method.POST, "wf/downloadtoken", body, false, cb);
    }

    /**
     * A null comment is sent as "" so the key is always present.
     */
    private static JSONObject commentBody(String comment) {
        JSONObject body = new JSONObject();
        try {
            body.put("comment", comment == null ? "" : comment);
        } catch (Exception ignored) {
        }
        return body;
    }

    private static void get(Context c, String path, Callback cb) {
        // GET: safe to retry once on a silent timeout.
        send(c, Request.Method.GET, path, null, true, cb);
    }

    /** The CURRENT UI language as the server's `lang` header value: zh -> chinese, everything else -> english. */
    static String langHeader() {
        // Read on every request, so a language switch applies to the next call. A language of "zh"
        // with any region maps to chinese.
        return "zh".equalsIgnoreCase(Locale.getDefault().getLanguage()) ? "chinese" : "english";
    }

    /**
     * One place that parses the envelope and routes success vs failure. {@code retry} adds exactly
     * one retry for idempotent GETs; writes pass false so a slow server is never hit twice.
     */
    private static void send(Context c, int method, String path, JSONObject body,
                             boolean retry, Callback cb) {
        // Paths have no leading slash, so any separator must come from the host string.
        String url = UserData.getServerHost() + path;    // path carries its own ?query for GETs

        MyJsonRequest req = new WfRequest(method, url, body,
                response -> {
                    // A response without a numeric status is treated as STATUS_NETWORK, never as
                    // success.
                    int status = response.optInt("status", STATUS_NETWORK);
                    if (status == OK) {
                        cb.onSuccess(response);
                    } else {
                        // A JSON null message becomes "" instead of the text "null".
                        String msg = response.isNull("message") ? "" : response.optString("message", "");
                        cb.onError(status, msg, response.optJSONObject("detail"));
                    }
                },
                error -> {
                    // Transport errors carry no server status, so they always report
                    // STATUS_NETWORK with detail null.
                    String msg = error != null && error.getMessage() != null ? error.getMessage() : "";
                    cb.onError(STATUS_NETWORK, msg, null);
                });
        // Each attempt times out after 10 s. With multiplier 1.0 a GET's retry waits 20 s, so it
        // may take about 30 s before onError. A write gets one 10 s attempt.
        req.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, retry ? 1 : 0, 1.0F));

        // Falls back to a fresh queue when the application instance is absent, so the request is
        // still sent.
        RequestQueue q = MMS_Application.get() != null
                ? MMS_Application.get().getRequestQueue()
                : Volley.newRequestQueue(c);
        q.add(req);
    }

    /** Stamps the UI language onto every workflow request on top of the base headers. */
    private static class WfRequest extends MyJsonRequest {
        WfRequest(int method, String url, JSONObject body,
                  Response.Listener<JSONObject> l,
                  Response.ErrorListener e) {
            super(method, url, body, l, e);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> h = super.getHeaders();
            // Set after the base headers, so this value replaces any lang the base map already
            // holds.
            h.put("lang", langHeader());
            return h;
        }
    }
}
