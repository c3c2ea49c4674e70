/*
 * Walks the user from a template list to a filled form to a confirmed submission, then opens the
 * new instance. loadTemplates fills the list and either auto-selects a sole template or shows the
 * picker. selectTemplate builds a FormRenderer for the chosen schema. submit validates and
 * collects the form and asks for confirmation, and doSubmit sends it. A current of null marks
 * picker mode, and busy blocks a second submit while one is pending. The screen also serves as the
 * renderer's attachment host: pickAttachment launches a file chooser and stores the field's sink,
 * and onActivityResult uploads the picked file and hands the result to that sink.
 */
package com.zalsatix.bms.ui.workflow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zalsatix.bms.R;
import com.zalsatix.bms.UserData;
import com.zalsatix.bms.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The mobile submit launcher:
 *   template list → fill form → confirm → server returns the instance.
 *
 * Failures (e.g. invalid form 1101) show the mapped message, never a crash.
 */
public class WorkflowSubmitActivity extends AppCompatActivity implements FormRenderer.AttachmentHost {

    private ProgressBar progress;
    private LinearLayout templateSection, formSection, submitBar, templateList, formContainer;
    private TextView templateEmpty, templateName, templateCategory, templateChange;
    private Button submitBtn;

    private final List<WfModels.Template> templates = new ArrayList<>();
    /**
     * Null while the picker is showing; submit and onBackPressed both key off it.
     */
    private WfModels.Template current;
    private FormRenderer renderer;
    /**
     * User record from the templates reply, passed to every FormRenderer built here.
     */
    private JSONObject me;
    /**
     * True from the confirmed submit until its callback, so repeated taps send nothing.
     */
    private boolean busy = false;

    private static final int REQUEST_PICK_FILE = 2101;
    private WfModels.Field pendingField;
    /**
     * Set by pickAttachment and taken once by onActivityResult; a result arriving without it is
     * ignored.
     */
    private FormRenderer.AttachmentSink pendingSink;

    @Override
    public void openAttachment(JSONObject f) {
        // Opening attachments is not supported on this screen.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before the layout is set or templates are requested.
        if (UserData.restartIfSessionLost(this)) return;
        setContentView(R.layout.activity_workflow_submit);

        TextView title = findViewById(R.id.my_action_bar_title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.wf_submit_title));
        findViewById(R.id.my_action_bar_image).setVisibility(View.INVISIBLE);
        ImageView back = findViewById(R.id.my_action_bar_left);
        back.setVisibility(View.VISIBLE);
        // Routed through onBackPressed so the toolbar arrow follows the same back-to-picker rule
        // as the system back key.
        back.setOnClickListener(v -> onBackPressed());

        progress = findViewById(R.id.wf_progress);
        templateSection = findViewById(R.id.wf_template_section);
        templateList = findViewById(R.id.wf_template_list);
        templateEmpty = findViewById(R.id.wf_template_empty);
        formSection = findViewById(R.id.wf_form_section);
        formContainer = findViewById(R.id.wf_form_container);
        templateName = findViewById(R.id.wf_template_name);
        templateCategory = findViewById(R.id.wf_template_category);
        templateChange = findViewById(R.id.wf_template_change);
        submitBar = findViewById(R.id.wf_submit_bar);
        submitBtn = findViewById(R.id.wf_btn_submit);

        templateChange.setOnClickListener(v -> showTemplatePicker());
        submitBtn.setOnClickListener(v -> submit());

        // Templates load only on create, not on resume.
        loadTemplates();
    }

    @Override
    public void onBackPressed() {
        // With a form open and more than one template, back returns to the picker; with a single
        // auto-selected template it leaves the screen.
        if (current != null && templates.size() > 1) {
            showTemplatePicker();
        } else {
            super.onBackPressed();
        }
    }

    private void loadTemplates() {
        progress.setVisibility(View.VISIBLE);
        WorkflowApi.templates(this, new WorkflowApi.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                progress.setVisibility(View.INVISIBLE);
                templates.clear();
                me = data.optJSONObject("me");
                JSONObject wrapped = data.optJSONObject("templates");
                // Accepts the rows either wrapped as {"templates":{"rows":[…]}} or as a bare
                // "templates" array.
                JSONArray arr = wrapped != null ? wrapped.optJSONArray("rows") : data.optJSONArray("templates");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.optJSONObject(i);
                        if (o != null) templates.add(WfModels.Template.from(o));
                    }
                }
                // Exactly one template skips the list; zero shows the picker with its empty note.
                if (templates.size() == 1) {
                    selectTemplate(templates.get(0)); // one choice → skip the list
                } else {
                    showTemplatePicker();
                }
            }

            @Override
            public void onError(int statusCode, String errorText, JSONObject data) {
                progress.setVisibility(View.INVISIBLE);
                if (statusCode == WorkflowApi.SESSION_TIMEOUT) return;
                // Failing to load templates leaves nothing to do, so the screen closes after the
                // dialog.
                Utility.generalDialogWithCompletion(getString(R.string.error_title),
                        WfText.errorMessage(WorkflowSubmitActivity.this, statusCode, errorText),
                        WorkflowSubmitActivity.this, () -> finish());
            }
        });
    }

    private void showTemplatePicker() {
        // Returning to the picker drops the selection; the next selectTemplate builds a new
        // renderer, so earlier input is not kept.
        current = null;
        formSection.setVisibility(View.GONE);
        submitBar.setVisibility(View.GONE);
        templateSection.setVisibility(View.VISIBLE);
        // Cleared first so showing the picker again does not duplicate rows.
        templateList.removeAllViews();
        for (final WfModels.Template t : templates) {
            View row = getLayoutInflater().inflate(R.layout.row_option_item, templateList, false);
            ((TextView) row.findViewById(R.id.option_title)).setText(t.name);
            TextView sub = row.findViewById(R.id.option_subtitle);
            // The subtitle is made visible only when the template has a category.
            if (!t.categoryName.isEmpty()) {
                sub.setText(t.categoryName);
                sub.setVisibility(View.VISIBLE);
            }
            ((ImageView) row.findViewById(R.id.option_icon)).setImageResource(R.drawable.ic_approval_24);
            row.findViewById(R.id.option_chevron).setVisibility(View.VISIBLE);
            row.setOnClickListener(v -> selectTemplate(t));
            templateList.addView(row);
        }
        templateEmpty.setVisibility(templates.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void selectTemplate(WfModels.Template t) {
        current = t;
        templateSection.setVisibility(View.GONE);
        formSection.setVisibility(View.VISIBLE);
        submitBar.setVisibility(View.VISIBLE);
        templateName.setText(t.name);
        templateCategory.setText(t.categoryName);
        templateCategory.setVisibility(t.categoryName.isEmpty() ? View.GONE : View.VISIBLE);
        // The change link appears only when there is another template to switch to.
        templateChange.setVisibility(templates.size() > 1 ? View.VISIBLE : View.GONE);
        // A new renderer for each selection, so the form always starts over for the chosen schema.
        renderer = new FormRenderer(this, formContainer, t.schema, me, false);
        renderer.setAttachmentHost(this);
        renderer.render(null);
    }

    private void submit() {
        // Ignored while a submit is pending or before a template and renderer exist.
        if (busy || current == null || renderer == null) return;
        // Any reported problem blocks the submit with one general message.
        if (!renderer.validate().isEmpty()) {
            Utility.generalDialog(getString(R.string.message_title),
                    getString(R.string.wf_error_invalid_form), this);
            return;
        }
        // Collected before the confirm dialog; doSubmit sends exactly this object.
        final JSONObject form = renderer.collect();
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.confirmation_title))
                .setMessage(getString(R.string.wf_submit_confirm))
                .setNegativeButton(R.string.cancel_btn, null)
                .setPositiveButton(R.string.ok_btn, (d, which) -> doSubmit(form))
                .show();
    }

    private void doSubmit(JSONObject form) {
        busy = true;
        progress.setVisibility(View.VISIBLE);
        // The button stays disabled until either callback re-enables it.
        submitBtn.setEnabled(false);
        WorkflowApi.submit(this, current.code, form, new WorkflowApi.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                busy = false;
                progress.setVisibility(View.INVISIBLE);
                submitBtn.setEnabled(true);
                JSONObject instance = data.optJSONObject("instance");
                // Serial number of the new instance, shown in the success dialog.
                String serialNo = instance == null ? "" : WfModels.text(instance, "serial_no");
                // Asks the workflow fragment to refresh so the new instance appears there.
                WorkflowFragment.requestRefresh();
                Utility.generalDialogWithCompletion(getString(R.string.message_title),
                        getString(R.string.wf_submit_success, serialNo),
                        WorkflowSubmitActivity.this, () -> {
                            // The detail screen opens only if an instance came back; the screen
                            // closes in both cases.
                            if (instance != null) {
                                Intent i = new Intent(WorkflowSubmitActivity.this,
                                        WorkflowDetailActivity.class);
                                i.putExtra("instance_id", instance.optLong("id"));
                                startActivity(i);
                            }
                            finish();
                        });
            }

            @Override
            public void onError(int statusCode, String errorText, JSONObject data) {
                busy = false;
                progress.setVisibility(View.INVISIBLE);
                submitBtn.setEnabled(true);
                if (statusCode == WorkflowApi.SESSION_TIMEOUT) return;
                if (statusCode == WorkflowApi.WF_INVALID_FORM) {
                    // Lets the renderer mark the offending fields from the server's error payload
                    // before the general message.
                    renderer.showServerErrors(data);
                    Utility.generalDialog(getString(R.string.message_title),
                            getString(R.string.wf_error_invalid_form),
                            WorkflowSubmitActivity.this);
                } else if (statusCode == WorkflowApi.WF_TEMPLATE_DISABLED) {
                    // After the dialog the template list is fetched again, replacing the one just
                    // used.
                    Utility.generalDialogWithCompletion(getString(R.string.message_title),
                            getString(R.string.wf_error_template_disabled),
                            WorkflowSubmitActivity.this, () -> loadTemplates());
                } else {
                    Utility.generalDialog(getString(R.string.error_title),
                            WfText.errorMessage(WorkflowSubmitActivity.this, statusCode, errorText),
                            WorkflowSubmitActivity.this);
                }
            }
        });
    }

    // ── AttachmentHost: mobile file picker ───────────────────────────────────
    @Override
    public void pickAttachment(WfModels.Field f, final FormRenderer.AttachmentSink sink) {
        pendingField = f;
        pendingSink = sink;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        String accept = (f.accept == null || f.accept.isEmpty()) ? "*/*" : f.accept;
        String[] mime = accept.split(",");
        i.setType(mime.length > 1 ? "*/*" : mime[0].trim());
        if (mime.length > 1) {
            for (int k = 0; k < mime.length; k++) mime[k] = mime[k].trim();
            i.putExtra(Intent.EXTRA_MIME_TYPES, mime);
        }
        try {
            // The chooser is titled with the field label; if it cannot be launched, an error
            // dialog shows and the sink is left pending.
            startActivityForResult(Intent.createChooser(i, f.label), REQUEST_PICK_FILE);
        } catch (Exception ex) {
            Utility.generalDialog(getString(R.string.error_title),
                    getString(R.string.request_error_message), this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancel, a result with no URI, or no waiting sink all end here
        // without an upload.
        if (requestCode != REQUEST_PICK_FILE || resultCode != RESULT_OK
                || data == null || data.getData() == null || pendingSink == null) return;
        final FormRenderer.AttachmentSink sink = pendingSink;
        // Cleared before uploading so a later result cannot feed the same sink twice.
        pendingSink = null;
        pendingField = null;
        progress.setVisibility(View.VISIBLE);
        WfAttachmentUploader.upload(this, data.getData(), new WfAttachmentUploader.Listener() {
            // Progress messages are ignored; only the spinner shows activity.
            @Override public void onProgress(String msg) { }
            @Override public void onDone(JSONObject attachment) {
                progress.setVisibility(View.INVISIBLE);
                sink.onUploaded(attachment);
            }
            @Override public void onFailed(int statusCode, String errorText) {
                progress.setVisibility(View.INVISIBLE);
                Utility.generalDialog(getString(R.string.error_title),
                        statusCode == 1101 ? getString(R.string.wf_err_file_too_large)
                                : getString(R.string.wf_upload_failed),
                        WorkflowSubmitActivity.this);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Reverses the slide used when this screen was opened.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
