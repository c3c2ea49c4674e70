/*
 * Lets the user split one voucher's accounting hours across job codes and post that split to the
 * server. onCreate reads the voucher and job-code JSON from intent extras, fetches job codes if
 * none came in, and seeds the pending list from the server's allocation history for the same
 * timesheet. Rows are added through a bottom-sheet picker followed by an hours dialog, and edited
 * or removed through a per-row menu. Each change re-renders the rows and the allocated total,
 * which turns red when it exceeds the voucher total. Submit checks the list, asks for
 * confirmation, posts indexed form fields and maps the response status to a dialog, and finish is
 * ignored while that post is in flight.
 */
package com.zalsatix.bms.ui.voucher;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.zalsatix.bms.Constants;
import com.zalsatix.bms.MMS_Application;
import com.zalsatix.bms.MyStringRequest;
import com.zalsatix.bms.R;
import com.zalsatix.bms.UserData;
import com.zalsatix.bms.Utility;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Voucher Allocation — splits a voucher's hours across job codes and submits them.
 */
public class VoucherAllocationActivity extends AppCompatActivity {

    /**
     * Starts as an empty object so the opt and isNull reads in onCreate still work when the extra
     * is missing or fails to parse.
     */
    private JSONObject voucher = new JSONObject();
    /**
     * Replaced as a whole, either by the intent extra or by fetchJobCodesFallback;
     * showJobCodePicker reads it at tap time, so it sees whichever value is current then.
     */
    private JSONArray jobCodes = new JSONArray();

    private LinearLayout pendingContainer;
    private TextView allocatedTV;
    private ProgressBar progress;

    private Button submitBtn;

    /**
     * Holds the string form of the voucher's timesheet_id, which is the literal text "null" when
     * the key is missing or JSON null; it is posted exactly as held.
     */
    private String timesheetId = "";
    private String punchDate = "";
    /**
     * The cap for the allocations; it defaults to 0.0, and with that value any positive allocation
     * counts as over cap.
     */
    private double totalHours = 0.0;
    private int defaultAllocatedColor;

    /**
     * True from the moment the reallocation request is queued until either of its callbacks runs;
     * finish() checks it.
     */
    private boolean submitting = false;

    /**
     * One allocation row. Only jobCodeId is sent to the server; code and description are for
     * display. Hours entered through the dialog are always positive, while hours from history are
     * whatever the server sent, defaulting to 0.0.
     */
    private static class PendingAllocation {
        String jobCodeId;
        String code;
        String description;
        double hours;
    }

    /**
     * Each minus or plus tap moves the field by this amount. For example, 1.25 minus gives 0.75,
     * and 0.25 minus is clamped to 0.00.
     */
    private static final double HOURS_STEP = 0.5;

    /**
     * List order sets the on-screen row order, the index captured by each row's click handler, and
     * the i in the allocations[i] form keys.
     */
    private final List<PendingAllocation> pendingAllocations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_allocation);

        TextView titleTV = findViewById(R.id.my_action_bar_title);
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.voucher_allocation_vc_title));

        ImageView logo = findViewById(R.id.my_action_bar_image);
        logo.setVisibility(View.INVISIBLE);
        ImageView left = findViewById(R.id.my_action_bar_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(v -> finish());

        pendingContainer = findViewById(R.id.va_pending_container);
        allocatedTV = findViewById(R.id.va_allocated);
        progress = findViewById(R.id.va_progress);
        submitBtn = findViewById(R.id.va_submit_button);
        // Captured before updateAllocated can turn the text red, so the original colour can be
        // restored once the sum drops back within the cap.
        defaultAllocatedColor = allocatedTV.getCurrentTextColor();

        // Both extras are parsed in one try, so a malformed voucher also skips the job codes. Any
        // parse error is only printed, and the fields keep their empty defaults so the screen
        // still builds.
        try {
            String voucherString = getIntent().getStringExtra("voucher");
            if (voucherString != null) {
                voucher = new JSONObject(voucherString);
            }
            String jobCodesString = getIntent().getStringExtra("jobCodes");
            if (jobCodesString != null) {
                jobCodes = new JSONArray(jobCodesString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // String.valueOf on the Object returned by opt yields "null" for a missing or JSON-null
        // id; fetchCommittedAllocations tests for that exact text.
        timesheetId = String.valueOf(voucher.opt("timesheet_id"));
        // isNull is true for both a missing key and a JSON null, so either case shows an empty
        // string here.
        punchDate = voucher.isNull("punch_date") ? "" : voucher.optString("punch_date", "");
        totalHours = voucher.optDouble("accounting_work_time", 0.0);

        String punchGroup = voucher.isNull("proj_us_num") ? "" : voucher.optString("proj_us_num", "");
        String punchGroupDesc = voucher.isNull("proj_name") ? "" : voucher.optString("proj_name", "");

        ((TextView) findViewById(R.id.va_punch_group)).setText(String.format(java.util.Locale.US, "%s %s", punchGroup, punchGroupDesc).trim());
        ((TextView) findViewById(R.id.va_date)).setText(punchDate);
        ((TextView) findViewById(R.id.va_total)).setText(String.format(java.util.Locale.US, "%.2fh", totalHours));

        findViewById(R.id.va_add_row).setOnClickListener(v -> showJobCodePicker());
        submitBtn.setOnClickListener(v -> submit());

        // No job codes were passed in; fetch them so the Add Job Code picker can still render options.
        if (jobCodes == null || jobCodes.length() == 0) {
            // The fetch is asynchronous; a tap on Add before it completes still sees the empty
            // array and shows the no-job-codes message.
            fetchJobCodesFallback();
        }

        // History arrives asynchronously, so the next call first shows 0.00h; renderPendingRows
        // refreshes the total once the rows arrive.
        fetchCommittedAllocations();
        updateAllocated();
    }

    /**
     * Pre-seed pendingAllocations with already-submitted allocations for this timesheet.
     */
    private void fetchCommittedAllocations() {
        // No history is requested without a usable id, meaning an empty string or the "null" text
        // produced in onCreate.
        if (timesheetId.isEmpty() || "null".equals(timesheetId)) {
            return;
        }

        RequestQueue queue = MMS_Application.get().getRequestQueue();
        String url = UserData.getServerHost() + "voucher/history?timesheet_id=" + timesheetId;

        MyStringRequest stringRequest = new MyStringRequest(Request.Method.GET, url, null, response -> {
            try {
                JSONObject jobj = new JSONObject(response);
                int status = jobj.optInt("status", -1);

                // A non-zero or missing status, or a missing allocations array, leaves the list
                // unchanged without any message; only a transport error shows a dialog.
                if (status != 0) {
                    return;
                }

                JSONArray allocations = jobj.optJSONArray("allocations");
                if (allocations == null) {
                    return;
                }

                // The committed rows are added after any rows the user added before the response
                // arrived, so none is lost. Entries for other timesheets are skipped below.
                for (int i = 0; i < allocations.length(); i++) {
                    JSONObject a = allocations.optJSONObject(i);
                    if (a == null) continue;
                    // Ids are compared by their string forms, so an integer id and the same digits
                    // sent as a string match.
                    String tsId = String.valueOf(a.opt("timesheet_id"));
                    if (!timesheetId.equals(tsId)) continue;

                    PendingAllocation pending = new PendingAllocation();
                    // History rows take their id from job_code, while rows added through the
                    // picker use the job code's id field; both are posted as
                    // allocations[i][job_code].
                    pending.jobCodeId = String.valueOf(a.opt("job_code"));
                    pending.code = a.isNull("code") ? "" : a.optString("code", "");
                    pending.description = a.isNull("code_desp") ? "" : a.optString("code_desp", "");
                    pending.hours = a.optDouble("hours", 0.0);
                    pendingAllocations.add(pending);
                }
                renderPendingRows();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> Utility.generalDialog(getString(R.string.error_title),
                getString(R.string.request_error_message), this));

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, Constants.REQUEST_RETRY_TIMES, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Replaces jobCodes only when status is 0 and a jobCodes array is present. Parse failures are
     * printed and network errors are ignored, so the picker then reports that there are no job
     * codes.
     */
    private void fetchJobCodesFallback() {
        RequestQueue queue = MMS_Application.get().getRequestQueue();
        String url = UserData.getServerHost() + "voucher/jobcodes";

        MyStringRequest stringRequest = new MyStringRequest(Request.Method.GET, url, null, response -> {
            try {
                JSONObject jobj = new JSONObject(response);
                int status = jobj.optInt("status", -1);
                if (status == 0) {
                    JSONArray fetched = jobj.optJSONArray("jobCodes");
                    if (fetched != null) {
                        jobCodes = fetched;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, Constants.REQUEST_RETRY_TIMES, 1.0f));
        queue.add(stringRequest);
    }

    // --- rendering / totals -----------------------------------------------

    private void renderPendingRows() {
        // Rebuilds every row from the list. Each row's click handler captures its position, and
        // that position is only valid until the list changes, which is why every add, edit and
        // remove ends with this call.
        pendingContainer.removeAllViews();
        for (int i = 0; i < pendingAllocations.size(); i++) {
            PendingAllocation pending = pendingAllocations.get(i);
            View view = getLayoutInflater().inflate(R.layout.row_voucher_item, pendingContainer, false);

            ((TextView) view.findViewById(R.id.row_title)).setText(
                    String.format(java.util.Locale.US, "%s — %s", pending.code, pending.description));
            TextView valueTV = view.findViewById(R.id.row_value);
            valueTV.setText(String.format(java.util.Locale.US, "%.2fh", pending.hours));
            valueTV.setVisibility(View.VISIBLE);

            final int index = i;
            view.setOnClickListener(v -> showPendingRowMenu(index));
            pendingContainer.addView(view);
        }
        updateAllocated();
    }

    /**
     * Plain running total. For example, rows of 2.5h and 3.25h give 5.75.
     */
    private double pendingSum() {
        double sum = 0.0;
        for (PendingAllocation pending : pendingAllocations) {
            sum += pending.hours;
        }
        return sum;
    }

    /**
     * The comparison is strict, so a sum equal to the total is allowed. With a total of 8.0, rows
     * of 5.0 and 3.0 pass, while 5.0 and 3.5 (8.5) are over cap.
     */
    private boolean isOverCap() {
        return pendingSum() > totalHours;
    }

    private void updateAllocated() {
        allocatedTV.setText(String.format(java.util.Locale.US, "%.2fh", pendingSum()));
        allocatedTV.setTextColor(isOverCap() ? Color.RED : defaultAllocatedColor);
    }

    // --- job-code picker → hours stepper ----------------------------------

    private void showJobCodePicker() {
        // Guards against a tap before fetchJobCodesFallback has filled the array, or after it
        // failed.
        if (jobCodes == null || jobCodes.length() == 0) {
            Utility.generalDialog(getString(R.string.message_title), getString(R.string.voucher_no_job_codes), this);
            return;
        }

        BottomSheetDialog sheet = newOptionSheet(getString(R.string.voucher_job_picker_title));
        LinearLayout options = sheet.findViewById(R.id.sheet_options);
        // If the sheet layout lacks the options container, nothing is shown.
        if (options == null) return;

        for (int i = 0; i < jobCodes.length(); i++) {
            JSONObject jobCode = jobCodes.optJSONObject(i);
            if (jobCode == null) continue;

            String code = jobCode.isNull("code") ? "" : jobCode.optString("code", "");
            String description = jobCode.isNull("code_desp") ? "" : jobCode.optString("code_desp", "");
            String category = jobCode.isNull("job_category") ? "" : jobCode.optString("job_category", "");
            // The subtitle reads "description · category", or just the description when the
            // category is empty.
            String subtitle = category.isEmpty() ? description
                    : String.format(java.util.Locale.US, "%s · %s", description, category);

            // Each row captures its own jobCode. A tap dismisses the sheet and opens the hours
            // dialog in add mode, with a null editIndex.
            View row = buildOptionRow(options, code, subtitle, R.drawable.ic_job_24,
                    R.drawable.icon_tile_blue, true, v -> {
                        sheet.dismiss();
                        showHoursInput(jobCode, null);
                    });
            options.addView(row);
        }
        sheet.show();
    }

    /** Base bottom-sheet dialog with a title and shared cancel behaviour. */
    private BottomSheetDialog newOptionSheet(String title) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        sheet.setContentView(R.layout.sheet_option_picker);
        TextView titleTV = sheet.findViewById(R.id.sheet_title);
        if (titleTV != null) {
            titleTV.setText(title);
        }
        View cancel = sheet.findViewById(R.id.sheet_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(v -> sheet.dismiss());
        }

        // Open fully expanded and skip the collapsed state.
        sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        sheet.getBehavior().setSkipCollapsed(true);

        return sheet;
    }

    /** Inflate one sheet option row with a tinted icon tile, title and optional chevron. */
    private View buildOptionRow(LinearLayout parent, String title, String subtitle, int iconRes,
                                int iconBackgroundRes, boolean showChevron, View.OnClickListener listener) {
        // The row is inflated against the parent for its layout params but not attached to it; the
        // caller adds it.
        View row = getLayoutInflater().inflate(R.layout.row_option_item, parent, false);
        ImageView icon = row.findViewById(R.id.option_icon);
        icon.setImageResource(iconRes);
        icon.setBackgroundResource(iconBackgroundRes);
        ((TextView) row.findViewById(R.id.option_title)).setText(title);

        TextView subtitleTV = row.findViewById(R.id.option_subtitle);
        // Only a non-blank subtitle is set and made visible; otherwise the subtitle view keeps its
        // state from the layout.
        if (subtitle != null && !subtitle.trim().isEmpty()) {
            subtitleTV.setText(subtitle);
            subtitleTV.setVisibility(View.VISIBLE);
        }
        if (showChevron) {
            row.findViewById(R.id.option_chevron).setVisibility(View.VISIBLE);
        }
        row.setOnClickListener(listener);
        return row;
    }

    /**
     * @param jobCode set when adding a new row (picked from the picker)
     * @param editIndex set when editing an existing row's hours
     */
    private void showHoursInput(JSONObject jobCode, final Integer editIndex) {
        // The callers pass exactly one non-null argument: the picker passes (jobCode, null) and
        // the row menu passes (null, index). The OK handler relies on this, since the add path
        // dereferences jobCode.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_hours_stepper, null);
        EditText hoursET = dialogView.findViewById(R.id.hours_value);

        if (editIndex != null) {
            // Edit mode pre-fills the current hours to two decimals. Add mode starts blank, which
            // nudgeHours reads as 0, so the first plus tap shows 0.50.
            hoursET.setText(String.format(java.util.Locale.US, "%.2f", pendingAllocations.get(editIndex).hours));
        }
        dialogView.findViewById(R.id.hours_minus).setOnClickListener(v -> nudgeHours(hoursET, -HOURS_STEP));
        dialogView.findViewById(R.id.hours_plus).setOnClickListener(v -> nudgeHours(hoursET, HOURS_STEP));

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.voucher_hours_input_title))
                .setView(dialogView)
                .setNegativeButton(getString(R.string.cancel_btn), (dialog, which) -> dialog.dismiss())
                .setPositiveButton(getString(R.string.ok_btn), (dialog, which) -> {
                    // Blank or unparseable text stays 0.0. That value, like any negative number,
                    // is rejected by the check below, and the dialog closes without saving
                    // anything.
                    double hours = 0.0;
                    try {
                        hours = Double.parseDouble(hoursET.getText().toString().trim());
                    } catch (Exception ignored) {
                    }
                    if (hours <= 0.0) {
                        Utility.generalDialog(getString(R.string.message_title), getString(R.string.voucher_invalid_hours), this);
                        return;
                    }

                    // Editing replaces only the hours; the row keeps its job code.
                    if (editIndex != null) {
                        pendingAllocations.get(editIndex).hours = hours;
                    } else {
                        PendingAllocation pending = new PendingAllocation();
                        pending.jobCodeId = String.valueOf(jobCode.opt("id"));
                        pending.code = jobCode.isNull("code") ? "" : jobCode.optString("code", "");
                        pending.description = jobCode.isNull("code_desp") ? "" : jobCode.optString("code_desp", "");
                        pending.hours = hours;
                        pendingAllocations.add(pending);
                    }
                    renderPendingRows();

                    // Saving over the cap is allowed and only triggers a warning; submit is what
                    // refuses an over-cap list.
                    if (isOverCap()) {
                        Utility.generalDialog(getString(R.string.message_title),
                                getString(R.string.voucher_over_cap_warning, pendingSum(), totalHours), this);
                    }
                })
                .show();
    }

    /**
     * Unparseable text counts as 0 and the result never drops below 0. For example, "abc" plus
     * gives 0.50, and 0.25 minus gives 0.00.
     */
    private void nudgeHours(EditText hoursET, double delta) {
        double current = 0.0;
        try {
            current = Double.parseDouble(hoursET.getText().toString().trim());
        } catch (Exception ignored) {
        }
        double next = Math.max(0.0, current + delta);
        hoursET.setText(String.format(java.util.Locale.US, "%.2f", next));
        // Moves the cursor to the end of the newly written text.
        hoursET.setSelection(hoursET.getText().length());
    }

    /** Action dialog for a pending row (edit hours / remove). */
    private void showPendingRowMenu(final int index) {
        PendingAllocation pending = pendingAllocations.get(index);
        // Shared subtitle for both actions, for example "CODE · 2.50h".
        String summary = String.format(java.util.Locale.US, "%s · %.2fh", pending.code, pending.hours);

        BottomSheetDialog sheet = newOptionSheet(getString(R.string.voucher_action_picker_title));
        LinearLayout options = sheet.findViewById(R.id.sheet_options);
        if (options == null) return;

        options.addView(buildOptionRow(options, getString(R.string.voucher_edit_hours), summary,
                R.drawable.ic_edit_24, R.drawable.icon_tile_blue, false, v -> {
                    sheet.dismiss();
                    // A null job code selects the dialog's edit path, which only uses index.
                    showHoursInput(null, index);
                }));
        options.addView(buildOptionRow(options, getString(R.string.voucher_remove_allocation), summary,
                R.drawable.ic_delete_24, R.drawable.icon_tile_red, false, v -> {
                    sheet.dismiss();
                    // index is an int, so this removes by position. Re-rendering afterwards gives
                    // the remaining rows fresh indices.
                    pendingAllocations.remove(index);
                    renderPendingRows();
                }));
        sheet.show();
    }

    // --- submit / commit ----------------------------------------------

    private void submit() {
        // The request is sent only after three steps: the list must be non-empty, it must be
        // within the cap, and the user must confirm.
        if (pendingAllocations.isEmpty()) {
            Utility.generalDialog(getString(R.string.message_title), getString(R.string.voucher_no_allocations), this);
            return;
        }
        if (isOverCap()) {
            Utility.generalDialog(getString(R.string.message_title),
                    getString(R.string.voucher_over_cap_warning, pendingSum(), totalHours), this);
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.confirmation_title))
                .setMessage(getString(R.string.voucher_submit_confirm))
                .setNegativeButton(getString(R.string.cancel_btn), (dialog, which) -> dialog.dismiss())
                .setPositiveButton(getString(R.string.ok_btn), (dialog, which) -> postAllocation())
                .show();
    }

    private void postAllocation() {
        // Sent as form fields such as timesheet_id, allocations[0][job_code] and
        // allocations[0][hours]. Hours use two decimals with Locale.US, so 2.5 is posted as "2.50"
        // with a dot separator.
        Map<String, String> params = new HashMap<>();
        params.put("timesheet_id", timesheetId);

        for (int i = 0; i < pendingAllocations.size(); i++) {
            PendingAllocation pending = pendingAllocations.get(i);
            params.put(String.format(java.util.Locale.US, "allocations[%d][job_code]", i), pending.jobCodeId);
            params.put(String.format(java.util.Locale.US, "allocations[%d][hours]", i), String.format(java.util.Locale.US, "%.2f", pending.hours));
        }

        // These three steps are set before queueing, and both callbacks undo all of them before
        // handling the result, so finish works again once a response has arrived.
        progress.setVisibility(View.VISIBLE);
        submitBtn.setEnabled(false);
        submitting = true;

        RequestQueue queue = MMS_Application.get().getRequestQueue();
        String url = UserData.getServerHost() + "voucher/reallocate";

        MyStringRequest stringRequest = new MyStringRequest(Request.Method.POST, url, params, response -> {
            progress.setVisibility(View.INVISIBLE);
            submitBtn.setEnabled(true);
            submitting = false;
            try {
                parseAllocateResponse(new JSONObject(response));
            } catch (Exception e) {
                // A response body that is not JSON gets the same generic error as a network
                // failure.
                Utility.generalDialog(getString(R.string.error_title), getString(R.string.request_error_message), this);
            }
        }, error -> {
            progress.setVisibility(View.INVISIBLE);
            submitBtn.setEnabled(true);
            submitting = false;
            Utility.generalDialog(getString(R.string.error_title), getString(R.string.request_error_message), this);
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, Constants.REQUEST_RETRY_TIMES, 1.0f));
        queue.add(stringRequest);
    }

    private void parseAllocateResponse(JSONObject jobj) {
        // A missing status becomes -1 and falls through to the default branch.
        int status = jobj.optInt("status", -1);

        switch (status) {
            case 0: {
                // The dialog's completion calls finish, which goes through because submitting was
                // already cleared in the response callback.
                boolean wasReallocation = jobj.optBoolean("was_reallocation", false);
                String message = getString(wasReallocation ? R.string.voucher_reallocate_success : R.string.voucher_submit_success);
                Utility.generalDialogWithCompletion(getString(R.string.message_title), message, this, this::finish);
                break;
            }
            case 1007: {
                // A 1007 that includes excess shows the available, requested and excess hours;
                // without it, the generic invalid message is shown.
                if (jobj.has("excess")) {
                    Utility.generalDialog(getString(R.string.message_title),
                            getString(R.string.voucher_error_over_allocation,
                                    jobj.optDouble("available", 0.0),
                                    jobj.optDouble("requested", 0.0),
                                    jobj.optDouble("excess", 0.0)), this);
                } else {
                    Utility.generalDialog(getString(R.string.message_title), getString(R.string.voucher_error_invalid), this);
                }
                break;
            }
            case 1006: {
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.voucher_error_not_found), this);
                break;
            }
            case 1015: {
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.voucher_error_punch_out_first), this);
                break;
            }
            case 1016: {
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.voucher_error_locked), this);
                break;
            }
            default: {
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.voucher_error_invalid), this);
                break;
            }
        }
    }

    @Override
    public void finish() {
        // Both the back arrow and the success dialog route through here. While a post is in flight
        // the call does nothing, and the slide animation runs only after an actual finish.
        if (!submitting) {
            super.finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
