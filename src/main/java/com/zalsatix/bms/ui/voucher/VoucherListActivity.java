/*
 * Shows one of two server-fetched lists in a single container: the user's vouchers for one date,
 * or allocation history that can be filtered by date. The toggle button flips `mode`. The toggle,
 * a date pick, "show all" and onResume all go through reload, which updates the header views and
 * starts the fetch for the current mode. A voucher fetch stores the vouchers and job codes and
 * renders them, then a second request for the same date's allocations fills allocationsByTimesheet
 * and renders again to add per-row allocation summaries. Both render methods check `mode` first,
 * so a response that arrives after the user switches modes leaves the other list on screen.
 */
package com.zalsatix.bms.ui.voucher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.google.android.material.datepicker.MaterialDatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoucherListActivity extends AppCompatActivity {

    /**
     * The toggle flips `mode` between exactly these two values.
     */
    private static final int MODE_VOUCHERS = 0;
    private static final int MODE_HISTORY = 1;

    private TextView actionBarTitle;
    private ImageView modeToggleBtn;
    private TextView dateValueTV;
    private TextView showAllRow;
    private TextView emptyNote;
    private LinearLayout recordsContainer;
    private ProgressBar progress;

    private MaterialDatePicker datePicker;
    private int mode = MODE_VOUCHERS;
    /**
     * vouchersDate is set to today in onCreate. A null historyDate means no date filter: all
     * history is fetched and the show-all row is hidden.
     */
    private String vouchersDate;
    private String historyDate = null;

    /**
     * Replaced as a whole by fetch responses. It starts empty so renderVouchers can run before any
     * response has arrived.
     */
    private JSONArray vouchers = new JSONArray();
    /**
     * Read only when a row is tapped, so a late fallback response still reaches rows that were
     * already drawn.
     */
    private JSONArray jobCodes = new JSONArray();
    /**
     * Both filling and lookup build the key with String.valueOf(row.opt("timesheet_id")), so the
     * id 42 becomes "42" on both sides, and a missing id becomes "null" on both sides.
     */
    private final Map<String, List<JSONObject>> allocationsByTimesheet = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_list);

        actionBarTitle = findViewById(R.id.my_action_bar_title);
        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(getString(R.string.voucher_vc_title));

        ImageView logo = findViewById(R.id.my_action_bar_image);
        logo.setVisibility(View.INVISIBLE);

        ImageView backBtn = findViewById(R.id.my_action_bar_left);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(v -> finish());

        modeToggleBtn = findViewById(R.id.refresh_btn);
        modeToggleBtn.setImageResource(R.drawable.ic_history_24);
        modeToggleBtn.setVisibility(View.VISIBLE);
        // The icon set in reload always shows the mode a tap would switch to.
        modeToggleBtn.setOnClickListener(v -> {
            mode = (mode == MODE_VOUCHERS) ? MODE_HISTORY : MODE_VOUCHERS;
            reload();
        });

        dateValueTV = findViewById(R.id.voucher_date_value);
        showAllRow = findViewById(R.id.voucher_show_all_row);
        emptyNote = findViewById(R.id.voucher_empty_note);
        recordsContainer = findViewById(R.id.voucher_records_container);
        progress = findViewById(R.id.voucher_progress);

        vouchersDate = today();
        datePicker = Utility.initDatePicker(getString(R.string.voucher_date_label));
        // MaterialDatePicker reports the selection as UTC midnight in milliseconds. Formatting in
        // UTC keeps that calendar day, whereas local formatting at UTC-5 would land at 19:00 of
        // the previous day.
        datePicker.addOnPositiveButtonClickListener(selection -> {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String picked = sdf.format(new Date((long) selection));
            // Each mode keeps its own date, so picking a date in one mode leaves the other mode's
            // date unchanged.
            if (mode == MODE_VOUCHERS) {
                vouchersDate = picked;
            } else {
                historyDate = picked;
            }
            reload();
        });
        findViewById(R.id.voucher_date_row).setOnClickListener(
                v -> datePicker.show(getSupportFragmentManager(), "VOUCHER_DATE_PICKER"));

        // This row is visible only in history mode with a date set. Clearing the date returns the
        // list to unfiltered history.
        showAllRow.setOnClickListener(v -> {
            historyDate = null;
            reload();
        });
    }

    /**
     * onResume also runs right after onCreate, so this is the first load. It also refetches after
     * returning from VoucherAllocationActivity, so the totals reflect any allocation made there.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    /**
     * Every header view is reset on each call, because the same views serve both modes.
     */
    private void reload() {
        if (mode == MODE_VOUCHERS) {
            actionBarTitle.setText(getString(R.string.voucher_vc_title));
            modeToggleBtn.setImageResource(R.drawable.ic_history_24);
            dateValueTV.setText(vouchersDate);
            showAllRow.setVisibility(View.GONE);
            fetchVouchers();
        } else {
            actionBarTitle.setText(getString(R.string.voucher_history_title));
            modeToggleBtn.setImageResource(R.drawable.ic_voucher_24);
            dateValueTV.setText(historyDate == null ? getString(R.string.voucher_show_all) : historyDate);
            showAllRow.setVisibility(historyDate != null ? View.VISIBLE : View.GONE);
            fetchHistoryList();
        }
    }

    /**
     * Uses the device's default time zone, unlike the UTC formatting of picked dates.
     */
    private String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private void fetchVouchers() {
        progress.setVisibility(View.VISIBLE);
        RequestQueue queue = MMS_Application.get().getRequestQueue();
        String url = UserData.getServerHost() + "voucher/my?date=" + vouchersDate;

        // The progress bar is hidden on both success and error, but not when
        // fetchAllocationsEnrichment or fetchJobCodesFallback run, because those are silent
        // background requests.
        MyStringRequest request = new MyStringRequest(Request.Method.GET, url, null, response -> {
            progress.setVisibility(View.INVISIBLE);
            try {
                JSONObject root = new JSONObject(response);
                // On a non-zero or missing status, `vouchers` is not replaced, so the render
                // redraws the previous load's rows before the dialog appears.
                if (root.optInt("status", -1) != 0) {
                    renderVouchers();
                    Utility.generalDialog(getString(R.string.message_title),
                            getString(R.string.voucher_error_invalid), this);
                    return;
                }
                // A response without a vouchers array yields an empty list and the empty note.
                vouchers = root.optJSONArray("vouchers") != null ? root.optJSONArray("vouchers") : new JSONArray();
                JSONArray codes = root.optJSONArray("jobCodes");
                // The fallback is asynchronous, and `jobCodes` keeps its earlier value until that
                // fallback answers.
                if (codes != null && codes.length() > 0) {
                    jobCodes = codes;
                } else {
                    fetchJobCodesFallback();
                }
                // Rendering before the enrichment request gets the rows on screen at once. The
                // allocation summaries appear on the second render.
                renderVouchers();
                fetchAllocationsEnrichment();
            } catch (Exception e) {
                Utility.generalDialog(getString(R.string.error_title),
                        getString(R.string.request_error_message), this);
            }
        }, error -> {
            progress.setVisibility(View.INVISIBLE);
            Utility.generalDialog(getString(R.string.error_title),
                    getString(R.string.request_error_message), this);
        });
        // Volley adds timeout times the multiplier on each retry, so a multiplier of 1 doubles the
        // wait each time: a 10 s timeout becomes 20 s, then 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, Constants.REQUEST_RETRY_TIMES, 1));
        queue.add(request);
    }

    private void fetchAllocationsEnrichment() {
        RequestQueue queue = MMS_Application.get().getRequestQueue();
        // This calls the history endpoint with the voucher date, not historyDate, so the summaries
        // match the listed vouchers' day.
        String url = UserData.getServerHost() + "voucher/history?date=" + vouchersDate;
        MyStringRequest request = new MyStringRequest(Request.Method.GET, url, null, response -> {
            try {
                JSONObject root = new JSONObject(response);
                if (root.optInt("status", -1) != 0) {
                    return;
                }
                // The map is cleared only after a status-0 response, so a failed or unparsable
                // reply keeps the previous grouping. If a status-0 reply has no allocations array,
                // the map stays empty and no re-render happens.
                allocationsByTimesheet.clear();
                JSONArray allocations = root.optJSONArray("allocations");
                if (allocations == null) {
                    return;
                }
                for (int i = 0; i < allocations.length(); i++) {
                    JSONObject row = allocations.optJSONObject(i);
                    if (row == null) {
                        continue;
                    }
                    // Groups each allocation under its timesheet so renderVouchers can look up all
                    // allocations for a voucher row in one step.
                    String timesheetId = String.valueOf(row.opt("timesheet_id"));
                    List<JSONObject> list = allocationsByTimesheet.get(timesheetId);
                    if (list == null) {
                        list = new ArrayList<>();
                        allocationsByTimesheet.put(timesheetId, list);
                    }
                    list.add(row);
                }
                renderVouchers();
            } catch (Exception ignored) {
            }
        }, error -> {
        });
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, Constants.REQUEST_RETRY_TIMES, 1));
        queue.add(request);
    }

    /**
     * Loads the job codes separately when the voucher response did not include them.
     */
    private void fetchJobCodesFallback() {
        RequestQueue queue = MMS_Application.get().getRequestQueue();
        String url = UserData.getServerHost() + "voucher/jobcodes";
        MyStringRequest request = new MyStringRequest(Request.Method.GET, url, null, response -> {
            try {
                JSONObject root = new JSONObject(response);
                // If the status is not 0 or the array is missing, the earlier job codes stay in
                // place. No re-render is needed, because rows do not display job codes.
                if (root.optInt("status", -1) == 0 && root.optJSONArray("jobCodes") != null) {
                    jobCodes = root.optJSONArray("jobCodes");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, Constants.REQUEST_RETRY_TIMES, 1));
        queue.add(request);
    }

    private void renderVouchers() {
        // Drops late voucher responses that arrive while history is showing.
        if (mode != MODE_VOUCHERS) {
            return;
        }
        // Rows are rebuilt from scratch, so each render inflates fresh views with sub1 in its
        // layout default state.
        recordsContainer.removeAllViews();
        for (int i = 0; i < vouchers.length(); i++) {
            JSONObject row = vouchers.optJSONObject(i);
            if (row == null) {
                continue;
            }
            View view = getLayoutInflater().inflate(R.layout.row_voucher_item, recordsContainer, false);
            TextView title = view.findViewById(R.id.row_title);
            TextView sub1 = view.findViewById(R.id.row_sub1);
            TextView sub2 = view.findViewById(R.id.row_sub2);
            ImageView accessory = view.findViewById(R.id.row_accessory);

            // org.json's optString returns the text "null" for a JSON null, so isNull is checked
            // first to show an empty string instead.
            String projCode = row.isNull("proj_us_num") ? "" : row.optString("proj_us_num", "");
            String projName = row.isNull("proj_name") ? "" : row.optString("proj_name", "");
            double accountingHrs = row.optDouble("accounting_work_time", 0);
            double allocated = row.optDouble("allocated_total", 0);
            double remaining = row.optDouble("remaining", 0);
            boolean fullyAllocated = row.optBoolean("is_fully_allocated", false);

            // For example, code A1, name Site and 7.5 hours give "A1 Site — 7.50h".
            title.setText(String.format(Locale.US, "%s %s — %.2fh", projCode, projName, accountingHrs));

            String timesheetId = String.valueOf(row.opt("timesheet_id"));
            List<JSONObject> existing = allocationsByTimesheet.get(timesheetId);
            // sub1 is shown only when this timesheet has allocations. Two allocations produce text
            // such as "X 2.00h, Y 1.50h".
            if (existing != null && !existing.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (JSONObject a : existing) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    String code = a.isNull("code") ? "" : a.optString("code", "");
                    sb.append(code).append(String.format(Locale.US, " %.2fh", a.optDouble("hours", 0)));
                }
                sub1.setText(sb.toString());
                sub1.setVisibility(View.VISIBLE);
            }

            sub2.setText(String.format(Locale.US, "%s %.2fh · %s %.2fh",
                    getString(R.string.voucher_allocated_label), allocated,
                    getString(R.string.voucher_remaining_label), remaining));
            sub2.setVisibility(View.VISIBLE);

            accessory.setVisibility(View.VISIBLE);
            // A check icon marks a fully allocated voucher. Otherwise an arrow invites the user to
            // allocate.
            accessory.setImageResource(fullyAllocated ? R.drawable.ic_check_circle_orange_24
                    : R.drawable.ic_arrow_forward_orange_24);

            // `row` is captured per iteration and sent as JSON text, so the next screen receives
            // this voucher's data as of this render.
            view.setOnClickListener(v -> {
                Intent intent = new Intent(this, VoucherAllocationActivity.class);
                intent.putExtra("voucher", row.toString());
                intent.putExtra("jobCodes", jobCodes != null ? jobCodes.toString() : "[]");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            });

            recordsContainer.addView(view);
        }

        emptyNote.setText(getString(R.string.voucher_list_empty));
        // The count uses the array length, so entries skipped as non-objects still count toward
        // it.
        emptyNote.setVisibility(vouchers.length() == 0 ? View.VISIBLE : View.GONE);
    }

    private void fetchHistoryList() {
        progress.setVisibility(View.VISIBLE);
        RequestQueue queue = MMS_Application.get().getRequestQueue();
        String url = UserData.getServerHost() + "voucher/history";
        // Without a date, the request asks for all history.
        if (historyDate != null) {
            url += "?date=" + historyDate;
        }
        MyStringRequest request = new MyStringRequest(Request.Method.GET, url, null, response -> {
            progress.setVisibility(View.INVISIBLE);
            try {
                JSONObject root = new JSONObject(response);
                // Unlike the voucher fetch, a non-zero status here shows an empty list with no
                // dialog.
                JSONArray allocations = (root.optInt("status", -1) == 0)
                        ? root.optJSONArray("allocations") : null;
                renderHistory(allocations != null ? allocations : new JSONArray());
            } catch (Exception e) {
                Utility.generalDialog(getString(R.string.error_title),
                        getString(R.string.request_error_message), this);
            }
        }, error -> {
            progress.setVisibility(View.INVISIBLE);
            Utility.generalDialog(getString(R.string.error_title),
                    getString(R.string.request_error_message), this);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, Constants.REQUEST_RETRY_TIMES, 1));
        queue.add(request);
    }

    private void renderHistory(JSONArray rows) {
        // Drops late history responses that arrive after switching back to vouchers.
        if (mode != MODE_HISTORY) {
            return;
        }
        recordsContainer.removeAllViews();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row == null) {
                continue;
            }
            View view = getLayoutInflater().inflate(R.layout.row_voucher_item, recordsContainer, false);
            TextView title = view.findViewById(R.id.row_title);
            TextView sub2 = view.findViewById(R.id.row_sub2);

            String code = row.isNull("code") ? "" : row.optString("code", "");
            String codeDesp = row.isNull("code_desp") ? "" : row.optString("code_desp", "");
            // The allocation time from allocated_at is shown after the localized label in the
            // subtitle.
            String createdAt = row.isNull("allocated_at") ? "" : row.optString("allocated_at", "");
            title.setText(String.format(Locale.US, "%s — %.2fh", code, row.optDouble("hours", 0)));
            sub2.setText(String.format(Locale.US, "%s · %s %s", codeDesp,
                    getString(R.string.voucher_allocated_at_label), createdAt));
            sub2.setVisibility(View.VISIBLE);

            recordsContainer.addView(view);
        }

        emptyNote.setText(getString(R.string.voucher_history_empty));
        emptyNote.setVisibility(rows.length() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
