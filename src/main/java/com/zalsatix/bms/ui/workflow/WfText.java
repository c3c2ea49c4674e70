/*
 * Converts workflow enum strings and numeric error statuses into localized text, and paints status
 * and result chips with matching backgrounds and text colors. Each mapping is a lookup on the
 * given Context's resources; unknown enum values pass through unchanged and null becomes "" rather
 * than failing. paintStatusChip reuses instanceStatus for its label, and errorMessage switches on
 * the status constants declared in WorkflowApi.
 */
package com.zalsatix.bms.ui.workflow;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalsatix.bms.R;

/**
 * Maps wf machine enums (instance/approval-task status, node status, log action, error codes)
 * to localized, colored labels from strings.xml.
 */
public final class WfText {
    private WfText() {
    }

    /** Cuts a timestamp to its first 16 characters (minute precision). */
    public static String shortTime(String iso) {
        // Null gives "", and values of 16 or more characters are cut: a 19-character date-time
        // with seconds loses its last three characters, the colon and the seconds. Shorter values
        // pass through unchanged.
        if (iso == null) return "";
        if (iso.length() >= 16) return iso.substring(0, 16);
        return iso;
    }

    /** Instance status for the status chip. {@code terminated} collapses into "revoked". */
    public static String instanceStatus(Context c, String status, String result, String errorCode) {
        // Checked before the status switch, so a running instance without an approver shows the
        // error label instead of running; an instance with the same code in any other status keeps
        // its normal label.
        if ("ERROR_NO_APPROVER".equals(errorCode) && "RUNNING".equals(status)) {
            return c.getString(R.string.wf_status_error);
        }
        switch (status == null ? "" : status) {
            case "RUNNING":
                return c.getString(R.string.wf_status_running);
            case "COMPLETED":
                // A completed instance is labeled by its result; any result other than AGREE or
                // REFUSE falls back to the plain completed text.
                if ("AGREE".equals(result)) return c.getString(R.string.wf_status_agreed);
                if ("REFUSE".equals(result)) return c.getString(R.string.wf_status_refused);
                return c.getString(R.string.wf_status_completed);
            case "CANCELED":
                return c.getString(R.string.wf_status_canceled);
            case "TERMINATED":
                return c.getString(R.string.wf_status_revoked);
        }
        // Unrecognized statuses are shown raw; null gives "".
        return status == null ? "" : status;
    }

    /** Instance status chip with colors (running warn / agreed success / refused or error error). */
    public static void paintStatusChip(Context c, TextView tv, String status, String result, String errorCode) {
        tv.setText(instanceStatus(c, status, result, errorCode));
        int bg, fg;
        // Branch order matters: a COMPLETED/AGREE pair takes the success tone even when errorCode
        // is ERROR_NO_APPROVER, and otherwise that code selects the error tone for any status, not
        // only RUNNING as in the label.
        if ("COMPLETED".equals(status) && "AGREE".equals(result)) {
            bg = R.drawable.chip_success_bg; fg = R.color.status_success;
        } else if (("COMPLETED".equals(status) && "REFUSE".equals(result))
                || "ERROR_NO_APPROVER".equals(errorCode)) {
            bg = R.drawable.chip_error_bg; fg = R.color.status_error;
        } else if ("RUNNING".equals(status)) {
            bg = R.drawable.chip_warn_bg; fg = R.color.status_pending;
        } else {
            // Canceled, terminated, completed without AGREE or REFUSE, and unknown statuses all
            // share the muted outline.
            bg = R.drawable.pill_outline; fg = R.color.muted;
        }
        tv.setBackgroundResource(bg);
        tv.setTextColor(ContextCompat.getColor(c, fg));
    }

    /** A task result colored like the status chip (agreed/refused). */
    public static void paintResultChip(Context c, TextView tv, String myResult) {
        if ("AGREE".equals(myResult)) {
            tv.setText(c.getString(R.string.wf_result_agreed));
            tv.setBackgroundResource(R.drawable.chip_success_bg);
            tv.setTextColor(ContextCompat.getColor(c, R.color.status_success));
        } else if ("REFUSE".equals(myResult)) {
            tv.setText(c.getString(R.string.wf_result_refused));
            tv.setBackgroundResource(R.drawable.chip_error_bg);
            tv.setTextColor(ContextCompat.getColor(c, R.color.status_error));
        } else {
            // Any other value is shown as the raw string in the muted style.
            tv.setText(myResult);
            tv.setBackgroundResource(R.drawable.pill_outline);
            tv.setTextColor(ContextCompat.getColor(c, R.color.muted));
        }
    }

    /**
     * Unknown node statuses pass through unchanged; null becomes "".
     */
    public static String nodeStatus(Context c, String status) {
        switch (status == null ? "" : status) {
            case "PENDING": return c.getString(R.string.wf_node_pending);
            case "RUNNING": return c.getString(R.string.wf_node_running);
            case "DONE": return c.getString(R.string.wf_node_done);
            case "APPROVED": return c.getString(R.string.wf_node_approved);
            case "REJECTED": return c.getString(R.string.wf_node_rejected);
            case "AUTO_PASSED": return c.getString(R.string.wf_node_auto_passed);
            case "SKIPPED": return c.getString(R.string.wf_node_skipped);
            case "CANCELED": return c.getString(R.string.wf_node_canceled);
        }
        return status == null ? "" : status;
    }

    /** Node-chain tone: 0=pending 1=current 2=done 3=rejected. */
    public static int nodeTone(String status) {
        // PENDING, SKIPPED, CANCELED and unknown values all fall to tone 0, so a skipped node is
        // drawn like one not yet reached.
        switch (status == null ? "" : status) {
            case "RUNNING": return 1;
            case "DONE": case "APPROVED": case "AUTO_PASSED": return 2;
            case "REJECTED": return 3;
            default: return 0;
        }
    }

    /** One task's result line: the result when acted on, otherwise its running/queued/canceled state. */
    public static String taskResult(Context c, String taskStatus, String result) {
        // The result is checked first, so an acted task reads agreed or refused whatever its
        // status; TERMINATED shares the canceled label, and any other combination yields "".
        if ("AGREE".equals(result)) return c.getString(R.string.wf_result_agreed);
        if ("REFUSE".equals(result)) return c.getString(R.string.wf_result_refused);
        if ("RUNNING".equals(taskStatus)) return c.getString(R.string.wf_node_running);
        if ("NEW".equals(taskStatus)) return c.getString(R.string.wf_task_queued);
        if ("CANCELED".equals(taskStatus) || "TERMINATED".equals(taskStatus)) {
            return c.getString(R.string.wf_node_canceled);
        }
        return "";
    }

    /** Log action -> localized; for FINISH the second argument carries the final result. */
    public static String timelineAction(Context c, String action, String detailNote) {
        switch (action == null ? "" : action) {
            case "SUBMIT": return c.getString(R.string.wf_act_submit);
            case "APPROVE": return c.getString(R.string.wf_act_approve);
            case "REJECT": return c.getString(R.string.wf_act_reject);
            case "COMMENT": return c.getString(R.string.wf_act_comment);
            case "REVOKE": return c.getString(R.string.wf_act_revoke);
            case "CANCEL": return c.getString(R.string.wf_act_cancel);
            case "SKIP_COND": return c.getString(R.string.wf_act_skip_cond);
            case "AUTO_PASS": return c.getString(R.string.wf_act_auto_pass);
            case "CC": return c.getString(R.string.wf_act_cc);
            // FINISH picks the agree or refuse text from detailNote; any other note, including
            // null, gives the generic finished text.
            case "FINISH":
                if ("AGREE".equals(detailNote)) return c.getString(R.string.wf_act_finish_agree);
                if ("REFUSE".equals(detailNote)) return c.getString(R.string.wf_act_finish_refuse);
                return c.getString(R.string.wf_act_finish);
            case "ERROR": return c.getString(R.string.wf_act_error);
            case "AUTO_SKIP_EMPTY": return c.getString(R.string.wf_act_auto_skip_empty);
        }
        // Unknown actions are shown raw; null gives "".
        return action == null ? "" : action;
    }

    /** Error status -> localized message; unknown codes fall back to the server's message. */
    public static String errorMessage(Context c, int status, String serverMessage) {
        // task-not-running and instance-closed share one already-handled message, and handler and
        // database failures show the same generic server error.
        switch (status) {
            case WorkflowApi.WF_INVALID_FORM: return c.getString(R.string.wf_error_invalid_form);
            case WorkflowApi.WF_NOT_FOUND: return c.getString(R.string.wf_error_not_found);
            case WorkflowApi.WF_TEMPLATE_DISABLED: return c.getString(R.string.wf_error_template_disabled);
            case WorkflowApi.WF_NOT_YOUR_TASK: return c.getString(R.string.wf_error_not_your_task);
            case WorkflowApi.WF_TASK_NOT_RUNNING:
            case WorkflowApi.WF_INSTANCE_CLOSED: return c.getString(R.string.wf_error_already_handled);
            case WorkflowApi.WF_NO_APPROVER: return c.getString(R.string.wf_error_no_approver);
            case WorkflowApi.WF_HANDLER_ERROR: return c.getString(R.string.wf_error_server);
            case WorkflowApi.DB_ERROR: return c.getString(R.string.wf_error_server);
            case WorkflowApi.WF_NOT_ALLOWED: return c.getString(R.string.wf_error_not_allowed);
            case WorkflowApi.WF_COMMENT_REQUIRED: return c.getString(R.string.wf_error_comment_required);
            // STATUS_NETWORK is the client-side -1 value, so failed connections get the timeout
            // hint rather than the error text passed in.
            case WorkflowApi.STATUS_NETWORK: return c.getString(R.string.timeout_hint);
        }
        // Statuses without a case here, such as WF_ERROR or SESSION_TIMEOUT, use the server's
        // message, or a generic one when that is null or empty.
        if (serverMessage == null || serverMessage.isEmpty()) {
            return c.getString(R.string.request_error_message);
        }
        return serverMessage;
    }
}
