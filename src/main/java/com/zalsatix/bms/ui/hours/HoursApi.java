package com.zalsatix.bms.ui.hours;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zalsatix.bms.Constants;
import com.zalsatix.bms.MMS_Application;
import com.zalsatix.bms.MyJsonRequest;
import com.zalsatix.bms.UserData;
import com.zalsatix.bms.Utility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hours client. Paths are relative to {@link UserData#getServerHost()}.
 *
 * <p>Transport failures are reported as {@code STATUS_NETWORK}; submit/act are never retried.
 */
public final class HoursApi {

    /** Callback for one JSend round-trip, already unwrapped by {@link #send}. */
    public interface Callback {
        /**
         * Receives the whole response object, envelope fields included, whenever its status field
         * equals OK.
         */
        void onSuccess(JSONObject data);

        /**
         * status is the server's non-zero code, or STATUS_NETWORK for transport failures and for
         * responses without a usable status. message and reason are never null and are empty when
         * absent.
         */
        void onError(int status, String message, String reason);
    }

    /** Transport-level failures the server never produced. */
    public static final int STATUS_NETWORK = -1;
    /**
     * OK is the only status send treats as success. NOT_FOUND and INVALID_OPERATION select
     * specific texts in HoursText.errorMessage.
     */
    public static final int OK = 0;
    public static final int NOT_FOUND = 1109;
    public static final int INVALID_OPERATION = 1007;
    public static final int SESSION_TIMEOUT = 600;

    /**
     * Row states as the server sends them; HoursText switches on these exact strings for labels,
     * colors and chip backgrounds.
     */
    public static final String STATE_DRAFT = "DRAFT";
    public static final String STATE_PENDING = "PENDING";
    public static final String STATE_APPROVED = "APPROVED";
    public static final String STATE_REJECTED = "REJECTED";

    /** Filter values. */
    public static final String STATE_DONE = "DONE";

    public static final String STATE_ALL = "ALL";

    /** 1007 reason strings. */
    public static final String REASON_LOCKED = "locked";

    /**
     * Matched against the reason of an INVALID_OPERATION error in HoursText.errorMessage.
     * L1_MGMT_ONLY is also matched as an error code in describeApproval.
     */
    public static final String REASON_REASON_REQUIRED = "reason_required";
    public static final String REASON_L1_MGMT_ONLY = "l1_mgmt_only";

    /**
     * Holds static request helpers only and cannot be instantiated.
     */
    private HoursApi() {}

    /** Panel inputs. GET with one retry. */
    public static void options(Context context, final Callback callback) {
        send(context, Request.Method.GET, "hours/options", null, true, callback);
    }

    /** Batch submission by ids. Never auto-retried. */
    public static void submit(Context context, List<Long> ids, final Callback callback) {
        // Produces a body of the form {"ids":[...]}, with the ids in list order; an empty list
        // sends an empty array.
        JSONObject body = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (Long id : ids) {
                array.put(id);
            }
            body.put("ids", array);
        } catch (Exception ignored) {
            // nothing
        }
        send(context, Request.Method.POST, "hours/submit", body, false, callback);
    }

    /**
     * Range submit. Not auto-retried.
     *
     * @param from range start
     * @param to range end
     */
    public static void submitRange(
            Context context, String from, String to, final Callback callback) {
        // Uses the same hours/submit endpoint as submit, but the body carries from and to strings
        // instead of an ids array.
        JSONObject body = new JSONObject();
        try {
            body.put("from", from);
            body.put("to", to);
        } catch (Exception ignored) {
            // nothing
        }
        send(context, Request.Method.POST, "hours/submit", body, false, callback);
    }

    /** Caller's own rows in range, optionally filtered by state. */
    public static void mine(
            Context context, String from, String to, String state, final Callback callback) {
        // from and to are URL-encoded. state is appended as given and is left out when null or
        // empty. For example, state PENDING yields hours/mine?from=a&to=b&state=PENDING.
        StringBuilder url = new StringBuilder("hours/mine?from=");
        url.append(Utility.encodeURLParams(from)).append("&to=").append(Utility.encodeURLParams(to));
        if (state != null && !state.isEmpty()) {
            url.append("&state=").append(state);
        }
        send(context, Request.Method.GET, url.toString(), null, true, callback);
    }

    /** Menu badge count. GET without retry. */
    public static void badge(Context context, final Callback callback) {
        // This is the only read that passes retryOnce false, so a badge request gets a single
        // attempt.
        send(context, Request.Method.GET, "hours/badge", null, false, callback);
    }

    /**
     * To-do list page. {@code DONE} asks for already-handled rows, any other non-empty filter is
     * sent as a state; the remaining filters are sent only when set.
     */
    public static void todo(
            Context context,
            String state,
            String jobCodeId,
            String subjectId,
            String vendorId,
            String userId,
            String from,
            String to,
            int offset,
            int size,
            boolean allOrgs,
            final Callback callback) {
        StringBuilder url = new StringBuilder("hours/todo?offset=").append(offset)
                .append("&limit=").append(size);
        // DONE is a filter value, not a row state: it becomes done=1 and no state parameter is
        // sent. Other states are appended unencoded.
        if (STATE_DONE.equals(state)) {
            url.append("&done=1");
        } else if (notEmpty(state)) {
            url.append("&state=").append(state);
        }
        appendIfSet(url, "job_code", jobCodeId);
        appendIfSet(url, "subject", subjectId);
        appendIfSet(url, "vendor", vendorId);
        appendIfSet(url, "user", userId);
        appendIfSet(url, "from", from);
        appendIfSet(url, "to", to);
        // all=1 appears only when allOrgs is true; otherwise the parameter is absent.
        if (allOrgs) {
            url.append("&all=1");
        }
        send(context, Request.Method.GET, url.toString(), null, true, callback);
    }

    /** Approve/reject a batch. Never auto-retried. */
    public static void act(
            Context context,
            List<Long> ids,
            boolean approve,
            String reason,
            final Callback callback) {
        JSONObject body = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (Long id : ids) {
                array.put(id);
            }
            body.put("ids", array);
            // action is always present. reason is added only when non-null, so an empty string is
            // still sent as an empty reason.
            body.put("action", approve ? "approve" : "reject");
            if (reason != null) {
                body.put("reason", reason);
            }
        } catch (Exception ignored) {
            // nothing
        }
        send(context, Request.Method.POST, "hours/act", body, false, callback);
    }

    /**
     * Appends &key=value with the value URL-encoded, and leaves the URL unchanged for null or
     * empty values.
     */
    private static void appendIfSet(StringBuilder url, String key, String value) {
        if (notEmpty(value)) {
            url.append("&").append(key).append("=").append(Utility.encodeURLParams(value));
        }
    }

    private static boolean notEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Unwrap the JSend envelope once: the response on status 0, error fields otherwise.
     *
     * @param retryOnce one retry for reads; mutations pass {@code false}.
     */
    private static void send(
            Context context,
            int method,
            String path,
            JSONObject body,
            boolean retryOnce,
            final Callback callback) {
        // path is concatenated with no separator, so the host string has to end where a relative
        // path such as hours/options can follow directly.
        String url = UserData.getServerHost() + path;
        MyJsonRequest request =
                new MyJsonRequest(
                        method,
                        url,
                        body,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A missing or non-numeric status falls back to STATUS_NETWORK, so
                                // such a response reaches onError just like a transport failure.
                                int status = response.optInt("status", STATUS_NETWORK);
                                if (status == OK) {
                                    callback.onSuccess(response);
                                    return;
                                }
                                // isNull is checked first because optString renders a JSON null as
                                // the text "null". Absent fields and null fields both become empty
                                // strings.
                                String message =
                                        response.isNull("message")
                                                ? ""
                                                : response.optString("message", "");
                                String reason =
                                        response.isNull("reason")
                                                ? ""
                                                : response.optString("reason", "");
                                callback.onError(status, message, reason);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // A null error or a null message becomes an empty string.
                                // HoursText.errorMessage does not read the message for
                                // STATUS_NETWORK.
                                String message =
                                        volleyError != null
                                                ? volleyError.getMessage() != null
                                                        ? volleyError.getMessage()
                                                        : ""
                                                : "";
                                callback.onError(STATUS_NETWORK, message, "");
                            }
                        });
        // Uses the timeout from Constants. With retryOnce, a request gets at most two attempts;
        // without it, exactly one.
        request.setRetryPolicy(
                new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, retryOnce ? 1 : 0, 1.0f));
        // Uses the application's queue when the application instance is available; otherwise a new
        // queue is created from the given context.
        RequestQueue queue =
                MMS_Application.get() != null
                        ? MMS_Application.get().getRequestQueue()
                        : Volley.newRequestQueue(context);
        queue.add(request);
    }
}
