package com.zalsatix.bms.ui.hours;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsatix.bms.R;
import com.zalsatix.bms.UserData;
import com.zalsatix.bms.Utility;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/* Hours approval worklist: state and filter chips, a paged list grouped by
 * job code -> subject, and bulk approve/reject of the selected records. */
public class HoursApprovalActivity extends AppCompatActivity {

    private static final int PAGE = 100;

    private ProgressBar progress;
    private TextView filterState, filterJob, filterSubject, filterUser, filterDates, filterVendor;
    private TextView summaryPending, summaryRatio, summaryBudget, emptyNote;
    private LinearLayout actionBar;
    private CheckBox selectAll;
    private Button approveBtn, rejectBtn;
    private Adapter adapter;

    /* Query state. */
    private String state = "PENDING";
    /**
     * Empty id strings mean no filter on that field; each label is kept beside its id only so the
     * chip can show the picked name.
     */
    private String jobCodeId = "";
    private String subjectId = "";
    /* Cleared when a vendor pick excludes the selected user. */
    private String userId = "";
    /**
     * Either both dates are empty or both hold yyyy-MM-dd text, since every path through
     * applyDates sets them together; paintFilters and the custom picker test only dateFrom.
     */
    private String dateFrom = "", dateTo = "";
    private String jobCodeLabel = "", subjectLabel = "", userLabel = "";

    /**
     * Vendor filter; besides being sent to the API it narrows the users picker to that vendor and
     * can clear userId when picked.
     */
    private String vendorId = "";
    private String vendorLabel = "";
    /**
     * Summary object from the latest page response, handed to renderSummary after each successful
     * load.
     */
    private JSONObject lastSummary;

    /* Caller policy, from the API `me` block. scopeAll prefixes the
     * non-pending summary line. */
    private boolean isAdmin = false;
    private boolean scopeAll = false;

    /**
     * One hour record parsed from a response row; id is the key stored in selected and sent to
     * HoursApi.act, and canAct decides whether the row shows a checkbox and can join the
     * selection.
     */
    private static class Rec {
        long id;
        String userName, code, codeDesp, subject, subjectId, jobCodeId;
        String date, state, approverName, submittedAt;
        String approvedByName, approvedAt, rejectByName, rejectAt, rejectReason;
        double hours;
        boolean canAct, approverMissing;
        String progress;
    }

    /* Flat adapter list: header rows interleave with record rows. */
    private static class Item {
        final boolean header;
        final String title, right;
        final Rec rec;
        /**
         * Header constructor: title is the group key and right the count and hours text; record
         * rows leave both null and carry rec instead, so the adapter branches on header alone.
         */
        Item(String t, String r) { header = true; title = t; right = r; rec = null; }
        Item(Rec r) { header = false; title = null; right = null; rec = r; }
    }
    /**
     * Rows the adapter shows, rebuilt wholesale from recs by rebuildItems after every successful
     * load.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * All records loaded so far across pages, in response order; cleared only when an offset 0
     * request succeeds.
     */
    private final List<Rec> recs = new ArrayList<>();
    /**
     * Ids of checked records, filled by row checkboxes and select-all and copied into a new list
     * when approve or reject is tapped.
     */
    private final Set<Long> selected = new HashSet<>();
    /**
     * Option lists from the latest response, keyed jobcodes, subjects, users and vendors; null
     * before the first success, when each picker offers only its show-all row.
     */
    private JSONObject filters;
    /**
     * Total matching records reported by the server; the scroll listener stops fetching once recs
     * holds that many.
     */
    private int total = 0;
    private boolean busy = false;
    /* Bumped by each fresh load; answers of an earlier query are dropped. */
    private int generation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When UserData.restartIfSessionLost reports true, onCreate stops here before any layout
        // is set, so none of the view fields are assigned in that case.
        if (UserData.restartIfSessionLost(this)) return;
        setContentView(R.layout.activity_hours_approval);

        TextView title = findViewById(R.id.my_action_bar_title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.hrs_title));
        findViewById(R.id.my_action_bar_image).setVisibility(View.INVISIBLE);

        ImageView back = findViewById(R.id.my_action_bar_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> finish());
        ImageView refresh = findViewById(R.id.refresh_btn);
        refresh.setVisibility(View.VISIBLE);
        // Refresh reloads from offset 0 with the current filters, replacing all loaded records and
        // clearing the selection.
        refresh.setOnClickListener(v -> load());

        progress = findViewById(R.id.hrs_progress);
        filterState = findViewById(R.id.hrs_filter_state);
        filterJob = findViewById(R.id.hrs_filter_jobcode);
        filterSubject = findViewById(R.id.hrs_filter_subject);
        filterUser = findViewById(R.id.hrs_filter_user);
        filterDates = findViewById(R.id.hrs_filter_dates);
        filterVendor = findViewById(R.id.hrs_filter_vendor);

        summaryPending = findViewById(R.id.hrs_summary_pending);
        summaryRatio = findViewById(R.id.hrs_summary_ratio);
        summaryBudget = findViewById(R.id.hrs_summary_budget);
        emptyNote = findViewById(R.id.hrs_empty_note);

        actionBar = findViewById(R.id.hrs_action_bar);
        selectAll = findViewById(R.id.hrs_select_all);
        approveBtn = findViewById(R.id.hrs_btn_approve);
        rejectBtn = findViewById(R.id.hrs_btn_reject);

        RecyclerView list = findViewById(R.id.hrs_list);
        adapter = new Adapter();
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Prefetch trigger: only on downward scroll, with no request running and fewer records
        // held than total. Positions count header rows too, so with 110 items a last visible
        // position of 106 or more asks for the page starting at recs.size().
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy <= 0 || busy || recs.size() >= total) return;
                LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                if (lm != null && lm.findLastVisibleItemPosition() >= items.size() - 4) {
                    loadPage(recs.size());
                }
            }
        });

        /* Every picker applies its choice immediately - one tap = one reload,
         * no separate commit step. */
        filterState.setOnClickListener(v -> pickState());
        // Each sink stores the picked id and label and then reloads; pickFromFilters repaints the
        // chips after the sink returns, so chip text and the new query stay in step.
        filterJob.setOnClickListener(v -> pickFromFilters("jobcodes", getString(R.string.hrs_filter_jobcode),
                (id, label) -> { jobCodeId = id; jobCodeLabel = label; load(); }));
        filterSubject.setOnClickListener(v -> pickFromFilters("subjects", getString(R.string.hrs_filter_subject),
                (id, label) -> { subjectId = id; subjectLabel = label; load(); }));
        filterUser.setOnClickListener(v -> pickFromFilters("users", getString(R.string.hrs_filter_user),
                (id, label) -> { userId = id; userLabel = label; load(); }));
        filterDates.setOnClickListener(v -> pickDates());
        filterVendor.setOnClickListener(v -> pickFromFilters("vendors", getString(R.string.hrs_filter_vendor),
                (id, label) -> {
                    vendorId = id; vendorLabel = label;
                    /* A user filtered out by the new vendor is no longer
                     * "visible": drop the stale selection. */
                    if (!id.isEmpty() && !userId.isEmpty() && !userInVendor(userId, id)) {
                        userId = ""; userLabel = "";
                    }
                    load();
                }));

        // Select-all rebuilds the selection from scratch: checked adds every loaded actable
        // record, including those from later pages, and unchecked leaves it empty; the full rebind
        // then syncs each row checkbox.
        selectAll.setOnClickListener(v -> {
            selected.clear();
            if (selectAll.isChecked()) for (Rec r : recs) if (r.canAct) selected.add(r.id);
            adapter.notifyDataSetChanged();
            updateActionBar();
        });
        // Copies of the selection are handed on, so checkbox changes while a dialog is open do not
        // alter the ids being confirmed.
        approveBtn.setOnClickListener(v -> confirmApprove(new ArrayList<>(selected)));
        rejectBtn.setOnClickListener(v -> askRejectReason(new ArrayList<>(selected)));

        // Chips are painted before the first load so they show the default filters while the
        // request runs.
        paintFilters();
        load();
    }

    /**
     * Fresh query: offset 0 makes onSuccess replace recs, clear selected and uncheck select-all.
     */
    private void load() { loadPage(0); }

    private void loadPage(int offset) {
        // A fresh load goes ahead even while a page loads: the page answers an earlier query.
        if (busy && offset != 0) return;
        busy = true;
        int gen = offset == 0 ? ++generation : generation;
        // The spinner is shown only for first-page loads; appended pages load without it, but both
        // callbacks hide it either way.
        if (offset == 0) progress.setVisibility(View.VISIBLE);
        /* Supervise mode for every state except PENDING and DONE. */
        boolean supervise = !"PENDING".equals(state) && !"DONE".equals(state);
        // Every query field goes along on each page, so appended pages match the filters of the
        // first; offset and PAGE give the window.
        HoursApi.todo(this, state, jobCodeId, subjectId, vendorId, userId, dateFrom, dateTo,
                offset, PAGE, supervise, new HoursApi.Callback() {
            @Override public void onSuccess(JSONObject json) {
                if (gen != generation) return;
                busy = false;
                progress.setVisibility(View.INVISIBLE);
                // Clearing happens only in the success path, so a failed reload leaves the old
                // list and selection on screen.
                if (offset == 0) { recs.clear(); selected.clear(); }
                JSONArray rows = json.optJSONArray("rows");
                if (rows != null) for (int i = 0; i < rows.length(); i++) {
                    JSONObject o = rows.optJSONObject(i);
                    if (o != null) recs.add(parse(o));
                }
                // If total is absent it falls back to the count now held, which stops the scroll
                // listener from paging further.
                total = json.optInt("total", recs.size());
                // Filter lists and caller flags are replaced on every page, so pickers and
                // userInVendor always read the newest response.
                filters = json.optJSONObject("filters");
                JSONObject me = json.optJSONObject("me");
                isAdmin = me != null && me.optBoolean("is_admin", false);
                scopeAll = me != null && me.optBoolean("all", false);
                lastSummary = json.optJSONObject("summary");
                /* The response carries the fresh badge payload. */
                com.zalsatix.bms.ui.workflow.WfBadge.refreshHours(json.optJSONObject("badge"));
                // Regroups every held record, not just this page, so rows from a later page join
                // their existing group headers.
                rebuildItems();
                renderSummary(lastSummary);
                // Only a fresh load unchecks select-all; appending a page leaves select-all and
                // selected as they were.
                if (offset == 0) selectAll.setChecked(false);
                updateActionBar();
            }
            @Override public void onError(int code, String message, String detail) {
                if (gen != generation) return;
                busy = false;
                progress.setVisibility(View.INVISIBLE);
                // Error code 600 returns without a dialog; every other code shows the text from
                // HoursText.errorMessage.
                if (code == HoursApi.SESSION_TIMEOUT) return;
                Utility.generalDialog(getString(R.string.error_title),
                        HoursText.errorMessage(HoursApprovalActivity.this, code, message, detail),
                        HoursApprovalActivity.this);
            }
        });
    }

    /**
     * Maps one response row into a Rec; hours defaults to 0 and both flags to false when missing,
     * and stageProgress receives the whole row object rather than a single field.
     */
    private Rec parse(JSONObject o) {
        Rec r = new Rec();
        r.progress = HoursText.stageProgress(this, o);
        r.id = o.optLong("id");
        r.userName = HoursText.text(o, "user_name");
        r.code = HoursText.text(o, "code");
        r.codeDesp = HoursText.text(o, "code_desp");
        r.subject = HoursText.text(o, "subject_name");
        r.subjectId = HoursText.text(o, "subject_group_id");
        r.jobCodeId = HoursText.text(o, "job_code_id");
        r.date = HoursText.text(o, "punch_date");
        r.hours = o.optDouble("hours", 0);
        r.state = HoursText.text(o, "state");
        r.approverName = HoursText.text(o, "approver_name");
        r.submittedAt = HoursText.text(o, "submitted_at");
        r.approvedByName = HoursText.text(o, "approved_by_name");
        r.approvedAt = HoursText.text(o, "approved_at");
        r.rejectByName = HoursText.text(o, "reject_by_name");
        r.rejectAt = HoursText.text(o, "reject_at");
        r.rejectReason = HoursText.text(o, "reject_reason");
        r.canAct = o.optBoolean("can_act", false);
        r.approverMissing = o.optBoolean("approver_missing", false);
        return r;
    }

    /* Group accumulated records by job code -> subject, headers carry counts
     * and hour subtotals. */
    private void rebuildItems() {
        items.clear();
        // LinkedHashMap keeps groups in order of first appearance in recs; a record with an empty
        // subject is grouped under the voucher_subject_none label.
        Map<String, List<Rec>> groups = new LinkedHashMap<>();
        for (Rec r : recs) {
            String key = r.code + " · " + (r.subject.isEmpty() ? getString(R.string.voucher_subject_none) : r.subject);
            List<Rec> g = groups.get(key);
            if (g == null) { g = new ArrayList<>(); groups.put(key, g); }
            g.add(r);
        }
        for (Map.Entry<String, List<Rec>> e : groups.entrySet()) {
            double h = 0;
            for (Rec r : e.getValue()) h += r.hours;
            // Header right text is record count and summed hours: two records of 1.5 and 2.25
            // hours give 2 · 3.75h. Locale.US keeps the decimal point whatever the device locale.
            items.add(new Item(e.getKey(), String.format(Locale.US, "%d · %.2fh", e.getValue().size(), h)));
            for (Rec r : e.getValue()) items.add(new Item(r));
        }
        adapter.notifyDataSetChanged();
        // The empty note follows recs, so it shows only after a successful fresh load that
        // returned no rows.
        emptyNote.setVisibility(recs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void renderSummary(JSONObject s) {
        /* PENDING shows pending hours and the record count; other states get
         * a per-state hours breakdown. */
        if ("PENDING".equals(state)) {
            // total is the server's count of all matches, not only the rows loaded so far, and
            // both values are formatted into the hrs_summary_pending string.
            double pendingHours = s == null ? 0 : s.optDouble("pending_hours", 0);
            summaryPending.setText(getString(R.string.hrs_summary_pending, pendingHours, total));
        } else {
            JSONObject byState = s == null ? null : s.optJSONObject("filtered_hours_by_state");
            double pen = byState == null ? 0 : byState.optDouble("PENDING", 0);
            double app = byState == null ? 0 : byState.optDouble("APPROVED", 0);
            double rej = byState == null ? 0 : byState.optDouble("REJECTED", 0);
            String line = getString(R.string.hrs_summary_by_state, total, pen, app, rej);
            if (scopeAll) line = getString(R.string.hrs_scope_all) + " · " + line;
            summaryPending.setText(line);
        }

        /* Budget and ratio lines show only when the summary has budget_hours. */
        boolean hasBudget = s != null && !s.isNull("budget_hours");
        summaryBudget.setVisibility(hasBudget ? View.VISIBLE : View.GONE);
        summaryRatio.setVisibility(hasBudget ? View.VISIBLE : View.GONE);
        if (!hasBudget) return;

        double budget = s.optDouble("budget_hours", 0);
        double used = s.optDouble("approved_total_hours", 0);
        /* Current ratio and the projected ratio after approval. */
        double current = s.isNull("ratio") ? 0 : s.optDouble("ratio", 0);
        // A null projected ratio falls back to the current one, so the chip then reflects the
        // present ratio.
        double projected = s.isNull("ratio_after_approve") ? current : s.optDouble("ratio_after_approve", current);
        summaryBudget.setText(getString(R.string.hrs_summary_budget, budget, used));
        // Ratios are fractions: current 0.75 and projected 0.85 render as 75% → 85%, and 0.85
        // picks the amber chip below.
        summaryRatio.setText(String.format(Locale.US, "%.0f%% → %.0f%%", current * 100, projected * 100));
        /* Ratio chip: success below 80%, amber 80-100%, error past budget. */
        int bg, fg;
        // Bands use the projected ratio only: exactly 1.0 is still amber, anything above is error,
        // and 0.8 is the lowest amber value.
        if (projected > 1.0) { bg = R.drawable.chip_error_bg; fg = R.color.status_error; }
        else if (projected >= 0.8) { bg = R.drawable.chip_warn_bg; fg = R.color.status_pending; }
        else { bg = R.drawable.chip_success_bg; fg = R.color.status_success; }
        summaryRatio.setBackgroundResource(bg);
        summaryRatio.setTextColor(ContextCompat.getColor(this, fg));
    }

    /* The approve/reject bar shows only when some loaded record can be
     * acted on. */
    private void updateActionBar() {
        // Bar visibility depends on any loaded record being actable, not on the selection; the
        // selection only drives enabled state and button labels.
        boolean any = false;
        for (Rec r : recs) if (r.canAct) { any = true; break; }
        actionBar.setVisibility(any ? View.VISIBLE : View.GONE);
        /* Counts in the buttons under a selection; generic labels when empty. */
        int n = selected.size();
        approveBtn.setEnabled(n > 0);
        rejectBtn.setEnabled(n > 0);
        approveBtn.setText(n > 0 ? getString(R.string.hrs_approve_n, n) : getString(R.string.wf_btn_approve));
        rejectBtn.setText(n > 0 ? getString(R.string.hrs_reject_n, n) : getString(R.string.wf_btn_reject));
    }

    private void paintFilters() {
        // A chip counts as active when its filter differs from the default: a state other than
        // PENDING, a non-empty id, or a non-empty start date.
        paintChip(filterState, stateLabel(state), !"PENDING".equals(state));
        paintChip(filterJob, jobCodeId.isEmpty() ? getString(R.string.hrs_filter_jobcode) : jobCodeLabel, !jobCodeId.isEmpty());
        paintChip(filterSubject, subjectId.isEmpty() ? getString(R.string.hrs_filter_subject) : subjectLabel, !subjectId.isEmpty());
        paintChip(filterVendor, vendorId.isEmpty() ? getString(R.string.hrs_filter_vendor) : vendorLabel, !vendorId.isEmpty());
        paintChip(filterUser, userId.isEmpty() ? getString(R.string.hrs_filter_user) : userLabel, !userId.isEmpty());
        paintChip(filterDates, dateFrom.isEmpty() ? getString(R.string.hrs_filter_dates)
                : shortDate(dateFrom) + " ~ " + shortDate(dateTo), !dateFrom.isEmpty());
    }

    private static String shortDate(String ymd) {
        // A 10-character yyyy-MM-dd value drops its first five characters, leaving MM-dd; any
        // other length, or null, is returned unchanged.
        return ymd != null && ymd.length() == 10 ? ymd.substring(5) : ymd;
    }

    private static String ymd(java.util.Calendar c) {
        // Formats in the device's default zone, the same zone as the Calendar instances pickDates
        // builds with Calendar.getInstance().
        return new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /* Date range sheet: preset ranges plus a custom calendar range; weeks
     * run Monday-start, months are calendar months. */
    private void pickDates() {
        BottomSheetDialog sheet = newSheet(getString(R.string.hrs_filter_dates));
        LinearLayout list = sheet.findViewById(R.id.sheet_options);
        if (list == null) return;
        java.util.Calendar now = java.util.Calendar.getInstance();

        java.util.Calendar weekStart = (java.util.Calendar) now.clone();
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so adding 5 mod 7 gives days since Monday:
        // Wednesday 4 gives 2, Sunday 1 gives 6, and stepping back that many days lands on Monday.
        int dow = (weekStart.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7; // Monday=0
        weekStart.add(java.util.Calendar.DATE, -dow);

        java.util.Calendar monthStart = (java.util.Calendar) now.clone();
        monthStart.set(java.util.Calendar.DAY_OF_MONTH, 1);

        // Last month spans from one month before this month's first day to the day before it, so
        // its end is always the previous month's last day.
        java.util.Calendar lastStart = (java.util.Calendar) monthStart.clone();
        lastStart.add(java.util.Calendar.MONTH, -1);
        java.util.Calendar lastEnd = (java.util.Calendar) monthStart.clone();
        lastEnd.add(java.util.Calendar.DATE, -1);

        // Only the all option shows a check mark; the presets show their range as subtitle and are
        // not marked even when it equals the current filter.
        list.addView(optionRow(list, getString(R.string.hrs_dates_all),
                dateFrom.isEmpty() ? "✓" : "", v -> {
                    sheet.dismiss();
                    applyDates("", "");
                }));
        list.addView(optionRow(list, getString(R.string.hrs_dates_this_week),
                shortDate(ymd(weekStart)) + " ~ " + shortDate(ymd(now)), v -> {
                    sheet.dismiss();
                    applyDates(ymd(weekStart), ymd(now));
                }));
        list.addView(optionRow(list, getString(R.string.hrs_dates_this_month),
                shortDate(ymd(monthStart)) + " ~ " + shortDate(ymd(now)), v -> {
                    sheet.dismiss();
                    applyDates(ymd(monthStart), ymd(now));
                }));
        list.addView(optionRow(list, getString(R.string.hrs_dates_last_month),
                shortDate(ymd(lastStart)) + " ~ " + shortDate(ymd(lastEnd)), v -> {
                    sheet.dismiss();
                    applyDates(ymd(lastStart), ymd(lastEnd));
                }));
        list.addView(optionRow(list, getString(R.string.hrs_dates_custom),
                dateFrom.isEmpty() ? "" : shortDate(dateFrom) + " ~ " + shortDate(dateTo),
                v -> {
                    sheet.dismiss();
                    pickCustomRange();
                }));
        sheet.show();
    }

    /* Material range picker. Material dates are UTC midnights, so format
     * in UTC to avoid off-by-one in negative zones. */
    private void pickCustomRange() {
        MaterialDatePicker.Builder<androidx.core.util.Pair<Long, Long>> b =
                MaterialDatePicker.Builder.dateRangePicker();
        b.setTitleText(getString(R.string.hrs_filter_dates));
        // Preselects the current range when both dates parse; otherwise the picker opens with no
        // selection.
        if (!dateFrom.isEmpty()) {
            Long s = utcMillis(dateFrom), e = utcMillis(dateTo);
            if (s != null && e != null) b.setSelection(new androidx.core.util.Pair<>(s, e));
        }
        MaterialDatePicker<androidx.core.util.Pair<Long, Long>> picker = b.build();
        picker.addOnPositiveButtonClickListener(sel -> {
            // A range missing either end is ignored and the date filter stays as it was.
            if (sel.first == null || sel.second == null) return;
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            applyDates(f.format(new java.util.Date(sel.first)),
                    f.format(new java.util.Date(sel.second)));
        });
        picker.show(getSupportFragmentManager(), "HRS_DATE_RANGE");
    }

    /**
     * Reads yyyy-MM-dd as UTC midnight to match the picker's selection values; any parse failure
     * yields null instead of throwing.
     */
    private static Long utcMillis(String ymd) {
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return f.parse(ymd).getTime();
        } catch (Exception e) { return null; }
    }

    /* Assign the range, repaint the chips, then reload. */
    private void applyDates(String from, String to) {
        // Null becomes empty text so the isEmpty checks in paintFilters and pickDates stay valid.
        dateFrom = from == null ? "" : from;
        dateTo = to == null ? "" : to;
        paintFilters();
        load();
    }

    private void paintChip(TextView chip, String text, boolean active) {
        chip.setText(text);
        // Active chips get the tonal pill and dark blue text, inactive ones the outline and muted
        // text.
        chip.setBackgroundResource(active ? R.drawable.tonal_pill : R.drawable.pill_outline);
        chip.setTextColor(ContextCompat.getColor(this, active ? R.color.belong_blue_dark : R.color.muted));
    }

    /* ALL and DONE have their own labels; other states come from HoursText. */
    private String stateLabel(String s) {
        if ("ALL".equals(s)) return getString(R.string.hrs_state_all);
        if ("DONE".equals(s)) return getString(R.string.hrs_state_done_by_me);
        return HoursText.state(this, s);
    }

    private void pickState() {
        // Array order is the sheet order; picking a state keeps every other filter, repaints and
        // reloads, and loadPage derives the supervise flag from it.
        String[] values = {"PENDING", "DONE", "APPROVED", "REJECTED", "ALL"};
        BottomSheetDialog sheet = newSheet(getString(R.string.hrs_filter_state));
        LinearLayout list = sheet.findViewById(R.id.sheet_options);
        if (list == null) return;
        for (String s : values) {
            list.addView(optionRow(list, stateLabel(s), s.equals(state) ? "✓" : "", v -> {
                sheet.dismiss();
                state = s;
                paintFilters();
                load();
            }));
        }
        sheet.show();
    }

    /* Receives the picked id and label; empty strings mean "all". */
    interface PickSink { void onPick(String value, String label); }

    /**
     * Returns the text of the first key that is non-empty, or empty text when none is; used where
     * a list may name its label field in more than one way.
     */
    private static String firstText(JSONObject o, String... keys) {
        for (String k : keys) {
            String v = HoursText.text(o, k);
            if (!v.isEmpty()) return v;
        }
        return "";
    }

    /* Is this user reachable through the given vendor pick? The users list
     * carries vendor_id per item. An unknown user fails open (keep the user). */
    private boolean userInVendor(String user, String vendor) {
        // Ids are compared as text through String.valueOf, so a numeric or string id in the JSON
        // both match the stored id.
        JSONArray users = filters == null ? null : filters.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject o = users.optJSONObject(i);
            if (o == null) continue;
            if (user.equals(String.valueOf(o.opt("id")))) {
                return vendor.equals(HoursText.text(o, "vendor_id"));
            }
        }
        return true;
    }

    private void pickFromFilters(String key, String title, PickSink sink) {
        // With no filters or no list under key, only the show-all row appears and the search field
        // stays hidden because no candidate rows exist.
        JSONArray values = filters == null ? null : filters.optJSONArray(key);
        BottomSheetDialog sheet = newSheet(title);
        LinearLayout list = sheet.findViewById(R.id.sheet_options);
        if (list == null) return;
        // Show all hands empty strings to the sink, which clears that filter and reloads.
        list.addView(optionRow(list, getString(R.string.voucher_show_all), "", v -> {
            sheet.dismiss();
            sink.onPick("", "");
            paintFilters();
        }));
        /* Candidate rows (view + searchable haystack) for the sheet search. */
        List<View> rows = new ArrayList<>();
        List<String> haystacks = new ArrayList<>();
        for (int i = 0; values != null && i < values.length(); i++) {
            JSONObject o = values.optJSONObject(i);
            if (o == null) continue;
            String id = String.valueOf(o.opt("id"));
            /* Under a vendor pick, list only that vendor's users. */
            if ("users".equals(key) && !vendorId.isEmpty() && !vendorId.equals(HoursText.text(o, "vendor_id"))) continue;
            /* The label field depends on the list; fall back to the id. */
            String label;
            if ("users".equals(key)) label = HoursText.text(o, "name");
            else if ("subjects".equals(key)) label = firstText(o, "name", "group_name");
            else if ("vendors".equals(key)) label = firstText(o, "name", "vendor_name", "title", "company");
            else label = HoursText.text(o, "code");
            if (label.isEmpty()) label = id;
            // Only job codes get a description subtitle; desp keeps it unmodified for the search
            // text before the count is appended.
            String sub = "jobcodes".equals(key) ? HoursText.text(o, "code_desp") : "";
            String desp = sub;
            /* Optional count, appended to the subtitle for display only. */
            String n = HoursText.text(o, "n");
            if (!n.isEmpty()) sub = (sub.isEmpty() ? sub : sub + " · ") + getString(R.string.hrs_filter_count, n);
            final String fLabel = label;
            View row = optionRow(list, label, sub, v -> {
                sheet.dismiss();
                sink.onPick(id, fLabel);
                paintFilters();
            });
            list.addView(row);
            rows.add(row);
            // Search text is the label plus the job code description, lowercased in Locale.US to
            // match the lowercased query; the count is left out, so typed digits never match it.
            haystacks.add((label + " " + desp).toLowerCase(java.util.Locale.US));
        }
        // The show-all row is not in rows, so search never hides it.
        attachSheetSearch(sheet, rows, haystacks);
        sheet.show();
    }

    /* Live substring filter on the picker rows: a row stays visible when it
     * contains every search term. */
    private void attachSheetSearch(BottomSheetDialog sheet, List<View> rows, List<String> haystacks) {
        EditText field = sheet.findViewById(R.id.sheet_search);
        if (field == null || rows.isEmpty()) return;
        field.setVisibility(View.VISIBLE);
        field.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) { }
            @Override public void afterTextChanged(android.text.Editable s) {
                // An empty query splits to a single empty term, which is skipped, so every row
                // shows again. Terms are combined with AND: "ab cd" keeps a row only if its text
                // contains both.
                String q = s.toString().trim().toLowerCase(java.util.Locale.US);
                String[] terms = q.split("\\s+");
                for (int i = 0; i < rows.size(); i++) {
                    boolean match = true;
                    for (String t : terms) if (!t.isEmpty() && !haystacks.get(i).contains(t)) { match = false; break; }
                    rows.get(i).setVisibility(match ? View.VISIBLE : View.GONE);
                }
            }
        });
        // Focus plus SOFT_INPUT_STATE_VISIBLE opens the keyboard with the sheet, and ADJUST_RESIZE
        // resizes the window to make room for it.
        field.requestFocus();
        if (sheet.getWindow() != null) sheet.getWindow().setSoftInputMode(
                android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /* Shared option-picker sheet, opened fully expanded. */
    private BottomSheetDialog newSheet(String title) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        sheet.setContentView(R.layout.sheet_option_picker);
        TextView t = sheet.findViewById(R.id.sheet_title);
        if (t != null) t.setText(title);
        View cancel = sheet.findViewById(R.id.sheet_cancel);
        if (cancel != null) cancel.setOnClickListener(x -> sheet.dismiss());
        // Expanded state plus skipCollapsed opens the sheet at full height, and a drag down hides
        // it instead of stopping half open.
        sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        sheet.getBehavior().setSkipCollapsed(true);
        return sheet;
    }

    private View optionRow(LinearLayout parent, String title, String subtitle, View.OnClickListener click) {
        // Inflated against the parent for layout params but not attached; callers add the row
        // themselves.
        View row = getLayoutInflater().inflate(R.layout.row_option_item, parent, false);
        ((ImageView) row.findViewById(R.id.option_icon)).setImageResource(R.drawable.ic_job_24);
        ((TextView) row.findViewById(R.id.option_title)).setText(title);
        TextView sub = row.findViewById(R.id.option_subtitle);
        // The subtitle is made visible only for non-empty text; otherwise it keeps whatever
        // visibility the layout gives it.
        if (subtitle != null && !subtitle.isEmpty()) {
            sub.setText(subtitle);
            sub.setVisibility(View.VISIBLE);
        }
        row.setOnClickListener(click);
        return row;
    }

    /* ---------- approve / reject ---------- */

    private void confirmApprove(List<Long> ids) {
        // Approve needs only confirmation; OK sends approve=true with a null reason.
        if (ids.isEmpty()) return;
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.confirmation_title))
                .setMessage(getString(R.string.hrs_approve_confirm, ids.size()))
                .setNegativeButton(R.string.cancel_btn, null)
                .setPositiveButton(R.string.ok_btn, (d, w) -> act(ids, true, null))
                .show();
    }

    /* A reject reason is required; the positive button stays open until one
     * is entered. */
    private void askRejectReason(List<Long> ids) {
        if (ids.isEmpty()) return;
        View view = getLayoutInflater().inflate(R.layout.dialog_wf_comment, null);
        TextInputLayout layout = view.findViewById(R.id.wf_comment_layout);
        TextInputEditText input = view.findViewById(R.id.wf_comment_input);
        layout.setHint(getString(R.string.hrs_reject_reason_hint));
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.hrs_reject_n, ids.size()))
                .setView(view)
                .setNegativeButton(R.string.cancel_btn, null)
                .setPositiveButton(R.string.ok_btn, null)
                .create();
        // The OK listener is replaced once the dialog shows, so an empty reason sets an error and
        // keeps the dialog open; the builder's own button handling would dismiss on any click.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> {
                    String reason = input.getText() == null ? "" : input.getText().toString().trim();
                    if (reason.isEmpty()) {
                        layout.setError(getString(R.string.hrs_reject_reason_required));
                        return;
                    }
                    dialog.dismiss();
                    act(ids, false, reason);
                }));
        dialog.show();
    }

    private void act(List<Long> ids, boolean approve, String reason) {
        // Shares the busy flag with loadPage, so acting while a page loads is ignored; disabling
        // both buttons blocks a second tap.
        if (busy) return;
        busy = true;
        progress.setVisibility(View.VISIBLE);
        approveBtn.setEnabled(false);
        rejectBtn.setEnabled(false);
        HoursApi.act(this, ids, approve, reason, new HoursApi.Callback() {
            @Override public void onSuccess(JSONObject json) {
                busy = false;
                progress.setVisibility(View.INVISIBLE);
                /* The response carries the fresh badge payload. */
                com.zalsatix.bms.ui.workflow.WfBadge.refreshHours(json.optJSONObject("badge"));
                int changed = json.optInt("changed", 0);
                int skipped = json.optInt("skipped", 0);
                // completed defaults to -1, so an absent field adds no forwarding line. With
                // changed 5 and completed 3, the forwarded text gets 2 and 3; completed equal to
                // changed shows the all-completed text instead.
                int completed = json.optInt("completed", -1);
                String msg = getString(approve ? R.string.hrs_approve_done : R.string.hrs_reject_done, changed);
                if (approve && completed >= 0 && changed > 0) {
                    msg += "\n" + (completed == changed
                            ? getString(R.string.hrs_approve_completed_all)
                            : getString(R.string.hrs_approve_forwarded, changed - completed, completed));
                }
                if (skipped > 0) msg += "\n" + getString(R.string.hrs_act_skipped, skipped);
                // Closing the result dialog reloads from offset 0, which refreshes statuses and
                // clears the selection; until then both buttons stay disabled.
                Utility.generalDialogWithCompletion(getString(R.string.message_title), msg, HoursApprovalActivity.this, () -> load());
            }
            @Override public void onError(int code, String message, String detail) {
                busy = false;
                progress.setVisibility(View.INVISIBLE);
                // On failure updateActionBar re-enables the buttons for the unchanged selection.
                updateActionBar();
                if (code == HoursApi.SESSION_TIMEOUT) return;
                Utility.generalDialog(getString(R.string.error_title),
                        HoursText.errorMessage(HoursApprovalActivity.this, code, message, detail),
                        HoursApprovalActivity.this);
            }
        });
    }

    /* ---------- adapter ---------- */

    private static String shortTime(String s) {
        // Keeps at most the first 16 characters: a yyyy-MM-dd HH:mm:ss value would lose its
        // seconds, and shorter text is kept as is.
        if (s == null) return "";
        return s.length() >= 16 ? s.substring(0, 16) : s;
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View type 0 marks group headers and 1 record rows; onCreateViewHolder inflates by the
         * same numbers.
         */
        @Override public int getItemViewType(int position) { return items.get(position).header ? 0 : 1; }

        @NonNull @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            return viewType == 0
                    ? new HeaderVH(li.inflate(R.layout.row_hrs_group, parent, false))
                    : new RecVH(li.inflate(R.layout.row_hrs_record, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
            Item it = items.get(position);
            if (it.header) {
                HeaderVH h = (HeaderVH) vh;
                h.title.setText(it.title);
                h.right.setText(it.right);
                return;
            }
            Rec r = it.rec;
            RecVH v = (RecVH) vh;
            v.user.setText(r.userName);
            v.hours.setText(String.format(Locale.US, "%.2fh", r.hours));
            v.sub.setText(r.date + " · " + r.code
                    + (r.codeDesp.isEmpty() ? "" : " " + r.codeDesp)
                    + (r.subject.isEmpty() ? "" : " · " + r.subject));
            HoursText.paintStateChip(HoursApprovalActivity.this, v.state, r.state);
            /* Acted-on rows say who acted and when instead of the
             * "submitted" line. */
            String note;
            if ("APPROVED".equals(r.state)) {
                note = getString(R.string.hrs_note_approved, r.approvedByName, shortTime(r.approvedAt));
            } else if ("REJECTED".equals(r.state)) {
                note = getString(R.string.hrs_note_rejected, r.rejectByName, shortTime(r.rejectAt))
                        + (r.rejectReason.isEmpty() ? "" : " · " + r.rejectReason);
            } else {
                note = getString(R.string.hrs_note_submitted, shortTime(r.submittedAt));
                // A missing approver takes precedence; the approver name is added only for rows
                // the caller cannot act on, and only when a name is given.
                if (r.approverMissing) note += " · " + getString(R.string.hrs_approver_missing);
                else if (!r.canAct && !r.approverName.isEmpty())
                    note += " · " + getString(R.string.voucher_approver_fmt, r.approverName);
            }
            /* Stage progress line, when present. */
            if (!r.progress.isEmpty()) note += "\n" + r.progress;
            v.note.setText(note);

            // INVISIBLE rather than GONE keeps the checkbox space, so actable and other rows line
            // up.
            v.check.setVisibility(r.canAct ? View.VISIBLE : View.INVISIBLE);
            // The listener is cleared before setting the checked state, because a recycled holder
            // still carries the listener of its previous record and would otherwise add or remove
            // that record's id.
            v.check.setOnCheckedChangeListener(null);
            v.check.setChecked(selected.contains(r.id));
            v.check.setOnCheckedChangeListener((b, on) -> {
                if (on) selected.add(r.id); else selected.remove(r.id);
                updateActionBar();
            });
            // Tapping the row toggles the checkbox, which fires the listener above; rows that
            // cannot act ignore taps.
            v.itemView.setOnClickListener(x -> {
                if (!r.canAct) return;
                v.check.setChecked(!v.check.isChecked());
            });
        }

        @Override public int getItemCount() { return items.size(); }

        class HeaderVH extends RecyclerView.ViewHolder {
            final TextView title, right;
            HeaderVH(View v) {
                super(v);
                title = v.findViewById(R.id.hrs_group_title);
                right = v.findViewById(R.id.hrs_group_hours);
            }
        }
        class RecVH extends RecyclerView.ViewHolder {
            final CheckBox check;
            final TextView user, hours, sub, state, note;
            RecVH(View v) {
                super(v);
                check = v.findViewById(R.id.hrs_row_check);
                user = v.findViewById(R.id.hrs_row_user);
                hours = v.findViewById(R.id.hrs_row_hours);
                sub = v.findViewById(R.id.hrs_row_sub);
                state = v.findViewById(R.id.hrs_row_state);
                note = v.findViewById(R.id.hrs_row_note);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the back arrow, so leaving always plays the
        // slide_in_left and slide_out_right pair.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
