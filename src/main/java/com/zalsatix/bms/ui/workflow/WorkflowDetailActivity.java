/*
 * Shows one workflow instance read-only and lets the user approve, reject or revoke it. onCreate
 * reads the instance id from the intent, wires the views and buttons, then calls load(). load()
 * fetches the detail through WorkflowApi, stores it in the detail field and calls render(), which
 * rebuilds the header, the read-only form, the node list, the timeline and the action buttons from
 * that one object. Button taps go through askComment, or a confirmation dialog for revoke, into
 * act(). act() uses the busy flag so only one request runs at a time, calls the matching API and
 * reloads the detail on success. Attachment taps from the form fetch a download URL and hand it to
 * an external viewer.
 */
package com.zalsatix.bms.ui.workflow;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalsatix.bms.R;
import com.zalsatix.bms.UserData;
import com.zalsatix.bms.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

/**
 * Implements AttachmentHost so the FormRenderer built in render() can call back here when a file
 * field is tapped.
 */
public class WorkflowDetailActivity extends AppCompatActivity implements FormRenderer.AttachmentHost {

    /**
     * Action codes passed to act(); they pick both the API call and the success message.
     */
    private static final int ACTION_APPROVE = 1;
    private static final int ACTION_REJECT = 2;
    private static final int ACTION_REVOKE = 3;

    /**
     * The extra is read as a long; if it is missing, the default 0 makes load() close the page.
     */
    public static final String EXTRA_INSTANCE_ID = "instance_id";

    private ProgressBar progress;

    private TextView flowTV, statusTV, titleTV, metaTV;
    private LinearLayout formContainer, nodesContainer, timelineContainer, actionBar;
    private Button approveBtn, rejectBtn, revokeBtn;

    private long instanceId;
    /**
     * Stays null until the first successful load; render, askComment and act all check for null
     * before using it.
     */
    private WfModels.Detail detail;

    /**
     * True while an action request is in flight, so a second tap cannot send a duplicate request.
     */
    private boolean busy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the session is lost, this returns before setContentView, so no view or request is set
        // up.
        if (UserData.restartIfSessionLost(this))
            return;
        setContentView(R.layout.activity_workflow_detail);

        instanceId = getIntent().getLongExtra(EXTRA_INSTANCE_ID, 0);

        TextView actionBarTitle = findViewById(R.id.my_action_bar_title);
        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(getString(R.string.wf_detail_title));

        ImageView imageView = findViewById(R.id.my_action_bar_image);
        imageView.setVisibility(View.INVISIBLE);

        ImageView backBtn = findViewById(R.id.my_action_bar_left);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(v -> finish());

        ImageView refresh = findViewById(R.id.refresh_btn);
        refresh.setVisibility(View.VISIBLE);
        refresh.setOnClickListener(v -> load());

        progress = findViewById(R.id.wf_progress);

        flowTV = findViewById(R.id.wf_detail_flow);
        statusTV = findViewById(R.id.wf_detail_status);
        titleTV = findViewById(R.id.wf_detail_title);
        metaTV = findViewById(R.id.wf_detail_meta);
        formContainer = findViewById(R.id.wf_form_container);
        nodesContainer = findViewById(R.id.wf_nodes_container);
        timelineContainer = findViewById(R.id.wf_timeline_container);
        actionBar = findViewById(R.id.wf_action_bar);
        approveBtn = findViewById(R.id.wf_btn_approve);
        rejectBtn = findViewById(R.id.wf_btn_reject);
        revokeBtn = findViewById(R.id.wf_btn_revoke);

        // Approve passes forReject=false, so its comment is optional; reject may require one,
        // depending on the schema.
        approveBtn.setOnClickListener(v -> askComment(false, getString(R.string.wf_btn_approve), comment -> act(ACTION_APPROVE, comment)));
        rejectBtn.setOnClickListener(v -> askComment(true, getString(R.string.wf_btn_reject), comment -> act(ACTION_REJECT, comment)));
        // Revoke asks for no comment and sends an empty string once the user confirms.
        revokeBtn.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle(getString(R.string.confirmation_title))
                .setMessage(getString(R.string.wf_revoke_confirm))
                .setNegativeButton(R.string.cancel_btn, null)
                .setPositiveButton(R.string.ok_btn, (d, w) -> act(ACTION_REVOKE, ""))
                .show());

        load();
    }

    /**
     * The refresh button and the dialog after a successful action both come here; each success
     * replaces detail and fully re-renders the page.
     */
    private void load() {
        if (instanceId <= 0) {
            finish();
            return;
        }
        progress.setVisibility(View.VISIBLE);
        WorkflowApi.detail(this, instanceId, new WorkflowApi.Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                progress.setVisibility(View.INVISIBLE);
                detail = WfModels.Detail.from(json);
                render();
            }

            @Override
            public void onError(int code, String message, JSONObject json) {
                progress.setVisibility(View.INVISIBLE);
                // A session timeout returns here without showing a dialog.
                if (code == WorkflowApi.SESSION_TIMEOUT)
                    return;
                // 1109/1107：关闭详情页
                boolean gone = code == WorkflowApi.WF_NOT_FOUND || code == WorkflowApi.WF_NOT_ALLOWED;
                // Only not-found and not-allowed close the page, after the dialog is dismissed;
                // other errors keep whatever was rendered before.
                String msg = WfText.errorMessage(WorkflowDetailActivity.this, code, message);
                Utility.generalDialogWithCompletion(
                        getString(R.string.error_title), msg, WorkflowDetailActivity.this,
                        gone ? WorkflowDetailActivity.this::finish : null);
            }
        });
    }

    private void render() {
        if (detail == null)
            return;
        WfModels.Row inst = detail.instance;

        // detail.flowName wins when non-empty, else the row's name; e.g. "Leave" with serial "W-7"
        // gives "Leave · W-7", and an empty name gives just "W-7".
        String flowName = detail.flowName != null && !detail.flowName.isEmpty() ? detail.flowName : inst.flowName;
        flowTV.setText(flowName.isEmpty() ? inst.serialNo : flowName + " · " + inst.serialNo);
        titleTV.setText(inst.title.isEmpty() ? inst.serialNo : inst.title);

        // The applicant name is joined to the short submit time with " · "; an empty name leaves
        // only the time, and an empty time leaves only the name.
        String who = detail.applicantName;
        if (!inst.submittedAt.isEmpty())
            who = who + (who.isEmpty() ? "" : " · ") + WfText.shortTime(inst.submittedAt);
        metaTV.setText(who);

        WfText.paintStatusChip(this, statusTV, inst.status, inst.result, inst.currentNode);

        // 表单：只读渲染
        FormRenderer renderer = new FormRenderer(this, formContainer, detail.schema, null, true);
        // A new renderer is built on every render, and the host is set before render() so file
        // taps in the form reach openAttachment.
        renderer.setAttachmentHost(this);
        renderer.render(detail.formData);

        renderNodes();
        renderTimeline();

        // Approve and reject appear only when the server reports a pending task for this user; the
        // whole bar hides when neither that nor revoke applies.
        boolean myTask = detail.myPendingTaskId != null;
        approveBtn.setVisibility(myTask ? View.VISIBLE : View.GONE);
        rejectBtn.setVisibility(myTask ? View.VISIBLE : View.GONE);
        revokeBtn.setVisibility(detail.canRevoke ? View.VISIBLE : View.GONE);
        actionBar.setVisibility(myTask || detail.canRevoke ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears and rebuilds one inflated row per node, in list order, with a status color and one
     * text line per task.
     */
    private void renderNodes() {
        nodesContainer.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < detail.nodes.size(); i++) {
            WfModels.Node node = detail.nodes.get(i);
            View row = inflater.inflate(R.layout.row_wf_node, nodesContainer, false);
            TextView name = row.findViewById(R.id.wf_node_name);
            TextView status = row.findViewById(R.id.wf_node_status);
            View dot = row.findViewById(R.id.wf_node_dot);
            View line = row.findViewById(R.id.wf_node_line);
            LinearLayout tasks = row.findViewById(R.id.wf_node_tasks);

            name.setText(node.name.isEmpty() ? node.key : node.name);
            status.setText(WfText.nodeStatus(this, node.status));
            // Tone 1 maps to pending, 2 to success, 3 to error, and any other value to the hint
            // color.
            int tone = WfText.nodeTone(node.status);
            int color;
            if (tone == 1)
                color = R.color.status_pending;
            else if (tone == 2)
                color = R.color.status_success;
            else if (tone == 3)
                color = R.color.status_error;
            else
                color = R.color.hint;
            status.setTextColor(ContextCompat.getColor(this, color));
            // mutate() gives this row its own drawable, so the tint does not spread to other dots
            // that share the same background.
            dot.getBackground().mutate().setTint(ContextCompat.getColor(this, color));
            // The connector line is hidden on the last node, so the track stops at the final dot.
            line.setVisibility(i == detail.nodes.size() - 1 ? View.INVISIBLE : View.VISIBLE);

            for (WfModels.Task task : node.tasks) {
                TextView taskRow = new TextView(this);
                taskRow.setTextColor(ContextCompat.getColor(this, R.color.muted));
                taskRow.setTextSize(13f);
                // Builds e.g. "Bob · <result> · <time>", adding each part only if it is non-empty,
                // and puts the comment on a second line.
                StringBuilder sb = new StringBuilder(task.approverName);
                String result = WfText.taskResult(this, task.status, task.result);
                if (!result.isEmpty())
                    sb.append(" · ").append(result);
                if (!task.actedAt.isEmpty())
                    sb.append(" · ").append(WfText.shortTime(task.actedAt));
                if (!task.comment.isEmpty())
                    sb.append("\n").append(getString(R.string.wf_comment_label)).append(": ").append(task.comment);
                taskRow.setText(sb.toString());
                taskRow.setPadding(0, 2, 0, 2);
                tasks.addView(taskRow);
            }
            nodesContainer.addView(row);
        }
    }

    /**
     * Walks the timeline from the end, so the last entry in the list is shown at the top.
     */
    private void renderTimeline() {
        timelineContainer.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (int i = detail.timeline.size() - 1; i >= 0; i--) {
            WfModels.LogEntry log = detail.timeline.get(i);
            View row = inflater.inflate(R.layout.row_wf_timeline, timelineContainer, false);
            TextView action = row.findViewById(R.id.wf_tl_action);
            TextView time = row.findViewById(R.id.wf_tl_time);
            TextView comment = row.findViewById(R.id.wf_tl_comment);

            // Entries without an actor name are labeled with the system-actor string.
            String actor = log.actorName.isEmpty() ? getString(R.string.wf_actor_system) : log.actorName;
            action.setText(actor + " · " + WfText.timelineAction(this, log.action, log.result));
            time.setText(WfText.shortTime(log.time));
            // Each row is freshly inflated, so the comment view is made visible only for entries
            // that have a comment.
            if (!log.comment.isEmpty()) {
                comment.setText(log.comment);
                comment.setVisibility(View.VISIBLE);
            }
            timelineContainer.addView(row);
        }
        // An empty timeline shows a single dash placeholder.
        if (detail.timeline.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("—");
            empty.setTextColor(ContextCompat.getColor(this, R.color.hint));
            timelineContainer.addView(empty);
        }
    }

    // 审批意见弹窗：驳回时依 schema 配置决定是否必填。

    private interface CommentSink {
        /**
         * Receives the trimmed comment, called only after the dialog has been dismissed.
         */
        void onComment(String comment);
    }

    /**
     * Shows a comment dialog titled with the action name and passes the text to sink only when it
     * passes the required check.
     */
    private void askComment(boolean forReject, String title, CommentSink sink) {
        View view = getLayoutInflater().inflate(R.layout.dialog_wf_comment, null);
        TextInputLayout layout = view.findViewById(R.id.wf_comment_layout);
        TextInputEditText input = view.findViewById(R.id.wf_comment_input);
        // A comment is required only for reject, and only when the schema demands it for the node
        // this user's pending task sits on; with no detail or schema it stays optional.
        boolean required = forReject && detail != null && detail.schema != null
                && detail.schema.rejectCommentRequired(detail.myPendingNodeKey);
        layout.setHint(getString(required ? R.string.wf_comment_hint_required : R.string.wf_comment_hint));

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(view)
                .setNegativeButton(R.string.cancel_btn, null)
                .setPositiveButton(R.string.ok_btn, null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The text is trimmed, so a comment of only whitespace counts as empty.
            String comment = input.getText() == null ? "" : input.getText().toString().trim();
            if (required && comment.isEmpty()) {
                layout.setError(getString(R.string.wf_error_comment_required));
                return;
            }
            dialog.dismiss();
            sink.onComment(comment);
        }));
        dialog.show();
    }

    // act(action:1=通过，2=驳回，3=撤回)
    private void act(int action, String comment) {
        // A second tap while busy, or a tap before any detail has loaded, is ignored.
        if (busy || detail == null)
            return;
        busy = true;
        progress.setVisibility(View.VISIBLE);
        // Buttons stay disabled until either callback re-enables them.
        setButtonsEnabled(false);
        WorkflowApi.Callback cb = new WorkflowApi.Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                busy = false;
                progress.setVisibility(View.INVISIBLE);
                setButtonsEnabled(true);
                // On success the list and badge are refreshed, counts are updated from the
                // response's "badge" object, and the detail reloads when the message is dismissed.
                WorkflowFragment.requestRefresh();
                WfBadge.refreshFrom(json.optJSONObject("badge"));
                int resId = action == ACTION_APPROVE ? R.string.wf_approve_success
                        : action == ACTION_REJECT ? R.string.wf_reject_success : R.string.wf_revoke_success;
                Utility.generalDialogWithCompletion(getString(R.string.message_title), getString(resId),
                        WorkflowDetailActivity.this, WorkflowDetailActivity.this::load);
            }

            @Override
            public void onError(int code, String message, JSONObject json) {
                busy = false;
                progress.setVisibility(View.INVISIBLE);
                setButtonsEnabled(true);
                if (code == WorkflowApi.SESSION_TIMEOUT)
                    return;
                // 1104/1103/1102：刷新列表与详情；1108：重新弹出驳回意见框
                if (code == WorkflowApi.WF_INSTANCE_CLOSED || code == WorkflowApi.WF_TASK_NOT_RUNNING
                        || code == WorkflowApi.WF_NOT_YOUR_TASK) {
                    WorkflowFragment.requestRefresh();
                    load();
                } else if (code == WorkflowApi.WF_COMMENT_REQUIRED) {
                    askComment(true, getString(R.string.wf_btn_reject),
                            comment -> WorkflowDetailActivity.this.act(ACTION_REJECT, comment));
                } else {
                    Utility.generalDialog(getString(R.string.error_title),
                            WfText.errorMessage(WorkflowDetailActivity.this, code, message),
                            WorkflowDetailActivity.this);
                }
            }
        };
        // Approve and reject act on the pending task id, while revoke acts on the whole instance
        // id.
        if (action == ACTION_APPROVE)
            WorkflowApi.approve(this, detail.myPendingTaskId, comment, cb);
        else if (action == ACTION_REJECT)
            WorkflowApi.reject(this, detail.myPendingTaskId, comment, cb);
        else
            WorkflowApi.revoke(this, instanceId, comment, cb);
    }

    /**
     * Enables or disables all three action buttons together, whether or not they are visible.
     */
    private void setButtonsEnabled(boolean enabled) {
        approveBtn.setEnabled(enabled);
        rejectBtn.setEnabled(enabled);
        revokeBtn.setEnabled(enabled);
    }

    // FormRenderer.AttachmentHost

    @Override
    public void pickAttachment(WfModels.Field field, FormRenderer.AttachmentSink sink) {
        // 不支持上传
    }

    @Override
    public void openAttachment(JSONObject file) {
        // A file without an "s3_key" does nothing; otherwise a download URL is requested for that
        // key and opened.
        String s3Key = WfModels.text(file, "s3_key");
        if (s3Key.isEmpty())
            return;
        progress.setVisibility(View.VISIBLE);
        WorkflowApi.downloadToken(this, s3Key, new WorkflowApi.Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                progress.setVisibility(View.INVISIBLE);
                String url = WfModels.text(json, "download_url");
                // An empty URL in the response ends the flow with no message.
                if (url.isEmpty())
                    return;
                try {
                    // If no app can open the URL, the exception is caught and a generic request
                    // error is shown.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Utility.generalDialog(getString(R.string.error_title),
                            getString(R.string.request_error_message), WorkflowDetailActivity.this);
                }
            }

            @Override
            public void onError(int code, String message, JSONObject json) {
                progress.setVisibility(View.INVISIBLE);
                Utility.generalDialog(getString(R.string.error_title),
                        WfText.errorMessage(WorkflowDetailActivity.this, code, message), WorkflowDetailActivity.this);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
