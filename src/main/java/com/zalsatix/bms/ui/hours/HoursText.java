/*
 * Turns hours data from HoursApi responses into display text and styling. Row states become
 * localized labels, colors and chip backgrounds; a submit result becomes a summary with one line
 * per error; a row's stage_log becomes a per-level approval trail; and a failed request becomes a
 * user-facing message. All methods are static and keep no state. JSON fields are read through
 * text, which maps absent values, JSON nulls and the literal "null" to empty strings. Unknown
 * states are shown as their raw string and get muted, outline styling.
 */
package com.zalsatix.bms.ui.hours;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalsatix.bms.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State labels and backend-message rendering for the hours fragments.
 */
public final class HoursText {

    private HoursText() {}

    /**
     * Returns an empty string for a null object, a missing or JSON-null field, or a value whose
     * string form is exactly "null". Otherwise it returns the field as a string, with numbers
     * converted to text.
     */
    static String text(JSONObject object, String name) {
        if (object == null || object.isNull(name)) {
            return "";
        }
        String value = object.optString(name, "");
        return "null".equals(value) ? "" : value;
    }

    /** DRAFT/PENDING/APPROVED/REJECTED -> localized label. */
    public static String state(Context context, String state) {
        // Null is replaced with an empty string because switching on a null String throws. An
        // empty or unknown state is returned unchanged as its own label.
        if (state == null) {
            state = "";
        }
        switch (state) {
            case HoursApi.STATE_DRAFT:
                return context.getString(R.string.hrs_state_draft);
            case HoursApi.STATE_PENDING:
                return context.getString(R.string.hrs_state_pending);
            case HoursApi.STATE_APPROVED:
                return context.getString(R.string.hrs_state_approved);
            case HoursApi.STATE_REJECTED:
                return context.getString(R.string.hrs_state_rejected);
            default:
                return state;
        }
    }

    /** Text color for a state. */
    public static int stateColor(Context context, String state) {
        // DRAFT has no case here, so it gets the muted color like any unknown state.
        if (state == null) {
            state = "";
        }
        switch (state) {
            case HoursApi.STATE_APPROVED:
                return ContextCompat.getColor(context, R.color.status_success);
            case HoursApi.STATE_PENDING:
                return ContextCompat.getColor(context, R.color.status_pending);
            case HoursApi.STATE_REJECTED:
                return ContextCompat.getColor(context, R.color.status_error);
            default:
                return ContextCompat.getColor(context, R.color.muted);
        }
    }

    /** Apply the tinted-chip drawable + label + color to a chip TextView. */
    public static void paintStateChip(Context context, TextView chip, String state) {
        // The label is set before state is normalized, because state() handles null by itself.
        chip.setText(state(context, state));
        if (state == null) {
            state = "";
        }
        int bg;
        switch (state) {
            case HoursApi.STATE_APPROVED:
                bg = R.drawable.chip_success_bg;
                break;
            case HoursApi.STATE_PENDING:
                bg = R.drawable.chip_warn_bg;
                break;
            case HoursApi.STATE_REJECTED:
                bg = R.drawable.chip_error_bg;
                break;
            default:
                // DRAFT, empty and unknown states use the outline pill instead of a tinted chip.
                bg = R.drawable.pill_outline;
                break;
        }
        chip.setBackgroundResource(bg);
        chip.setTextColor(stateColor(context, state));
    }

    /**
     * Localized text for a submit outcome: a summary line for the resulting state, followed by
     * one line per entry in errors[].
     */
    public static String describeApproval(Context context, JSONObject data) {
        if (data == null) {
            return "";
        }
        // When the response has no state, one is inferred: any submitted rows mean PENDING,
        // otherwise any auto-approved rows mean APPROVED, otherwise DRAFT. For example, submitted
        // 0 and auto_approved 3 give APPROVED.
        String state = text(data, "state");
        int submitted = data.optInt("submitted", 0);
        int autoApproved = data.optInt("auto_approved", 0);
        if (state.isEmpty()) {
            if (submitted > 0) {
                state = HoursApi.STATE_PENDING;
            } else if (autoApproved > 0) {
                state = HoursApi.STATE_APPROVED;
            } else {
                state = HoursApi.STATE_DRAFT;
            }
        }
        JSONArray errors = data.optJSONArray("errors");
        StringBuilder out = new StringBuilder();
        // Any state other than APPROVED or PENDING, REJECTED included, falls through to the draft
        // summary.
        if (HoursApi.STATE_APPROVED.equals(state)) {
            out.append(context.getString(R.string.hrs_approval_auto));
        } else if (HoursApi.STATE_PENDING.equals(state)) {
            // For example, submitted 4 and auto_approved 2 give the pending line with 4, followed
            // by a second line with 2.
            out.append(context.getString(R.string.hrs_approval_pending, submitted));
            if (autoApproved > 0) {
                out.append("\n").append(context.getString(R.string.hrs_approval_auto_count, autoApproved));
            }
        } else {
            out.append(context.getString(R.string.hrs_approval_draft));
        }
        // This newline plus the one before each error leaves a blank line between the summary and
        // the error lines.
        if (errors != null && errors.length() > 0) {
            out.append("\n");
            for (int i = 0; i < errors.length(); i++) {
                JSONObject error = errors.optJSONObject(i);
                // Entries in errors[] that are not objects are skipped.
                if (error == null) {
                    continue;
                }
                String code = text(error, "code");
                String jobCode = text(error, "job_code");
                if ("approver_missing".equals(code)) {
                    out.append("\n").append(context.getString(
                            R.string.hrs_err_approver_missing, jobCode, error.optInt("level", 0)));
                } else if ("job_closed".equals(code)) {
                    out.append("\n").append(context.getString(R.string.hrs_err_job_closed, jobCode));
                } else if (HoursApi.REASON_L1_MGMT_ONLY.equals(code)) {
                    out.append("\n").append(context.getString(R.string.hrs_err_l1_mgmt_only));
                } else {
                    // Unrecognized codes fall back to the job code and the error text; job_code
                    // A12 with error text X shows as "A12: X".
                    out.append("\n").append(jobCode).append(": ").append(text(error, "error"));
                }
            }
        }
        return out.toString();
    }

    /**
     * Per-level approval trail built from stage_log, from level 3 down to level 1. A pending row
     * also shows its current stage with the approver's name and the lower stages.
     */
    public static String stageProgress(Context context, JSONObject row) {
        // row must be non-null because it is read directly. When there is no stage_log array, the
        // trail is an empty string.
        JSONArray log = row.optJSONArray("stage_log");
        if (log == null) {
            return "";
        }
        String state = text(row, "state");
        // A missing or null approve_stage becomes -1, which matches no level, so no pending marks
        // are drawn.
        int approveStage = row.isNull("approve_stage") ? -1 : row.optInt("approve_stage", -1);
        // The arrays are indexed by level 1 to 3, and slot 0 is unused. A later log entry for the
        // same level overwrites an earlier one, so the last action per level wins.
        String[] action = new String[4];
        String[] actor = new String[4];
        for (int i = 0; i < log.length(); i++) {
            JSONObject entry = log.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            int level = entry.optInt("level", 0);
            if (level < 1 || level > 3) {
                continue;
            }
            String how = text(entry, "action");
            // SUBMIT entries do not count as a decision at any level.
            if ("SUBMIT".equals(how)) {
                continue;
            }
            action[level] = how;
            // When on_behalf is true, the localized on-behalf tag is appended to the actor name in
            // parentheses.
            actor[level] = text(entry, "actor_name")
                    + (entry.optBoolean("on_behalf", false)
                            ? " (" + context.getString(R.string.hrs_on_behalf) + ")" : "");
        }
        String pending = text(row, "approver_name");
        StringBuilder out = new StringBuilder();
        // Levels are emitted highest first and joined by " › ". A logged decision takes precedence
        // over a pending mark. For example, a PENDING row with approve_stage 2 and an empty log
        // gives "L2 ⏳ name › L1", and level 3 is left out.
        for (int level = 3; level >= 1; level--) {
            String piece;
            if ("APPROVE".equals(action[level])) {
                piece = "L" + level + " ✓ " + actor[level];
            } else if ("REJECT".equals(action[level])) {
                piece = "L" + level + " ✗ " + actor[level];
            } else if (HoursApi.STATE_PENDING.equals(state) && level == approveStage) {
                // An empty approver_name shows the approver-missing text instead of a blank.
                piece = "L" + level + " ⏳ "
                        + (pending.isEmpty() ? context.getString(R.string.hrs_approver_missing) : pending);
            } else if (HoursApi.STATE_PENDING.equals(state) && level < approveStage) {
                piece = "L" + level;
            } else {
                continue;
            }
            if (out.length() > 0) {
                out.append(" › ");
            }
            out.append(piece);
        }
        return out.toString();
    }

    /** User-facing text for a failed request. */
    public static String errorMessage(Context context, int status, String message, String reason) {
        // Transport failures always show the timeout hint, whatever message was passed.
        if (status == HoursApi.STATUS_NETWORK) {
            return context.getString(R.string.timeout_hint);
        }
        // Only the three known INVALID_OPERATION reasons get dedicated text; any other reason
        // falls through to the server message.
        if (status == HoursApi.INVALID_OPERATION) {
            if (HoursApi.REASON_LOCKED.equals(reason)) {
                return context.getString(R.string.voucher_locked_note);
            }
            if (HoursApi.REASON_REASON_REQUIRED.equals(reason)) {
                return context.getString(R.string.hrs_reject_reason_required);
            }
            if (HoursApi.REASON_L1_MGMT_ONLY.equals(reason)) {
                return context.getString(R.string.hrs_err_l1_mgmt_only);
            }
        }
        if (status == HoursApi.NOT_FOUND) {
            return context.getString(R.string.voucher_error_not_found);
        }
        // Otherwise the server message is shown, or a generic request error when the message is
        // null or empty.
        return message == null || message.isEmpty()
                ? context.getString(R.string.request_error_message) : message;
    }
}
