/*
 * Shows the signed-in user's work for one calendar month. A month anchor pinned to day 1 drives
 * two parallel GET requests that fill two lists. A shared countdown and a generation number make
 * the four render steps run once per load, using only answers from the latest load. The previous
 * and next buttons move the anchor and restart that load, clearing both lists first. Timesheets
 * feed the header figures and the per-day bar chart; allocations feed the per-code totals and the
 * capped record list, whose status chips are looked up among the timesheets by id.
 */
package com.zalsatix.bms.ui.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.zalsatix.bms.Constants;
import com.zalsatix.bms.MMS_Application;
import com.zalsatix.bms.MyStringRequest;
import com.zalsatix.bms.R;
import com.zalsatix.bms.Timesheet;
import com.zalsatix.bms.UserData;
import com.zalsatix.bms.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 月统计页：两次独立请求，全部返回后统一渲染：
 *   A. usertimesheets（startDate~endDate）——总工时、出勤天数、日历柱状图；
 *   B. /voucher/history——JOB COD 汇总与下方占用记录，
 *      并按 allocation 的 timesheet_id 关联 A 路 timesheet 取状态标签。
 * 切换月份复用上述两路请求。
 */
public class MonthlyStatsActivity extends AppCompatActivity {

    /**
     * Caps how many allocation rows renderAllocations inflates; the per-code summary still counts
     * every allocation of the month.
     */
    private static final int RECENT_ALLOCATION_LIMIT = 10;

    /** 展示月份，默认本月。 */
    private final Calendar month = Calendar.getInstance();

    private TextView monthLabel;
    private TextView employeeLabel;
    private TextView totalHoursTV;
    private TextView daysTV;
    private TextView reportTV;
    private TextView tooltipTV;
    private BarChartView chart;
    private View chartCard;
    private TextView chartEmpty;
    private TextView jobEmpty;
    private TextView allocEmpty;
    private LinearLayout jobContainer;
    private LinearLayout allocContainer;
    private ProgressBar progress;

    /** A: 当月 usertimesheets 记录 */
    private final List<Timesheet> monthTimesheets = new ArrayList<>();
    /** B: /voucher/history 当月占用记录（每条含 punch_date / code / code_desp / hours / timesheet_id 等） */
    private final List<JSONObject> monthAllocations = new ArrayList<>();

    /** 两个并行请求共用的计数，全部返回后刷新 UI */
    private int pendingRequests = 0;
    /** Bumped by each load; answers to an earlier load carry an older number and are dropped. */
    private int loadGeneration = 0;

    /**
     * Binds every view before the first loadMonth, because the request callbacks and the render
     * methods write into these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_stats);

        TextView title = findViewById(R.id.my_action_bar_title);
        title.setVisibility(TextView.VISIBLE);
        title.setText(getString(R.string.stats_vc_title));
        findViewById(R.id.my_action_bar_image).setVisibility(ImageView.INVISIBLE);
        ImageView back = findViewById(R.id.my_action_bar_left);
        back.setVisibility(ImageView.VISIBLE);
        back.setOnClickListener(v -> finish());

        monthLabel = findViewById(R.id.stats_month_label);
        employeeLabel = findViewById(R.id.stats_employee_label);
        totalHoursTV = findViewById(R.id.stats_total_hours);
        daysTV = findViewById(R.id.stats_days_value);
        reportTV = findViewById(R.id.stats_report_value);
        tooltipTV = findViewById(R.id.stats_chart_tooltip);
        chart = findViewById(R.id.stats_chart);
        chartCard = findViewById(R.id.stats_chart_card);
        chartEmpty = findViewById(R.id.stats_chart_empty);
        jobEmpty = findViewById(R.id.stats_job_empty);
        allocEmpty = findViewById(R.id.stats_alloc_empty);
        jobContainer = findViewById(R.id.stats_job_container);
        allocContainer = findViewById(R.id.stats_alloc_container);
        progress = findViewById(R.id.stats_progress);

        // Calendar.MONTH is zero-based, hence +1; for the fourth month, day 5 and 7.5 hours, the
        // tooltip reads "04/05 · 7.50h".
        chart.setOnBarSelectedListener(bar -> tooltipTV.setText(String.format(Locale.US,
                "%02d/%02d · %.2fh",
                month.get(Calendar.MONTH) + 1, bar.day, bar.hours)));

        findViewById(R.id.stats_prev_btn).setOnClickListener(v -> shiftMonth(-1));
        findViewById(R.id.stats_next_btn).setOnClickListener(v -> shiftMonth(1));

        // trim() drops the trailing space left when the last name is empty.
        employeeLabel.setText((getString(R.string.stats_employee) + ": "
                + UserData.getFirstname() + " " + UserData.getLastname()).trim());

        // Pinning the anchor to day 1 keeps Calendar.add from clamping the day when shifting
        // between months of different lengths, e.g. from day 31 into a 30-day month.
        month.set(Calendar.DAY_OF_MONTH, 1);
        loadMonth();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Adds or subtracts whole months on the shared anchor; Calendar rolls the year, so -1 from the
     * first month lands in the twelfth month of the previous year.
     */
    private void shiftMonth(int delta) {
        month.add(Calendar.MONTH, delta);
        loadMonth();
    }

    private void loadMonth() {
        monthLabel.setText(new SimpleDateFormat("yyyy.MM", Locale.US).format(month.getTime()));
        tooltipTV.setText("");
        // 切月时先清空上一个月的数据
        monthTimesheets.clear();
        monthAllocations.clear();
        progress.setVisibility(View.VISIBLE);
        // Set before either request fires; each callback of this load, on success, on parse failure
        // or on error, calls onRequestDone exactly once, so render runs once per load.
        pendingRequests = 2;
        // Bumped after the counter is reset, so any answer still in flight from the previous month
        // fails its generation check and neither decrements the new counter nor appends to the
        // freshly cleared lists.
        loadGeneration++;
        fetchTimesheets();
        fetchAllocationHistory();
    }

    /**
     * Render runs only when the counter reaches zero, i.e. after both requests of the current load
     * have reported.
     */
    private void onRequestDone() {
        pendingRequests--;
        if (pendingRequests > 0) return;
        progress.setVisibility(View.INVISIBLE);
        render();
    }

    /**
     * Yields a "yyyy-MM" string that both parsers match with startsWith against punch_date, so the
     * month filter depends on punch_date starting with that same pattern.
     */
    private String monthPrefix() {
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(month.getTime());
    }

    /**
     * A 路：拿整月 usertimesheets。请求范围取整月 + 前后各 1 天，
     * 解析时按 punch_date 落在当月精确过滤。
     */
    private void fetchTimesheets() {
        // The requested window runs from the day before the 1st to the day after the last day;
        // records outside the month that come back are dropped later by the prefix filter.
        Calendar start = (Calendar) month.clone();
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.add(Calendar.DAY_OF_MONTH, -1);
        Calendar end = (Calendar) month.clone();
        // getActualMaximum gives the real length of the anchor's month (28 to 31), so the end
        // bound follows leap years and short months.
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        end.add(Calendar.DAY_OF_MONTH, 1);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // The local Calendar instants are formatted in UTC before the time-of-day suffix is
        // appended; the extra day on each side gives room for the date to shift in that
        // conversion.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String startStr = sdf.format(start.getTime()) + " 00:00:00";
        String endStr = sdf.format(end.getTime()) + " 23:59:59";

        String url = UserData.getServerHost() + "usertimesheets?startDate="
                + Utility.encodeURLParams(startStr) + "&endDate=" + Utility.encodeURLParams(endStr);

        // Captures the generation at send time; the callbacks compare it against the live field.
        final int generation = loadGeneration;
        MyStringRequest req = new MyStringRequest(Request.Method.GET, url, null,
                response -> {
                    if (generation != loadGeneration) return;
                    try {
                        JSONObject jReply = new JSONObject(response);
                        // A non-zero or missing status leaves the list empty but still counts the
                        // request as done; an exception partway through keeps the entries already
                        // added.
                        if (jReply.optInt("status", -1) == 0) {
                            parseTimesheets(jReply.optJSONArray("data"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onRequestDone();
                },
                error -> {
                    // A stale error is ignored silently; a current one shows a dialog and still
                    // decrements the counter, so rendering goes ahead with whatever the other
                    // request returned.
                    if (generation != loadGeneration) return;
                    Utility.generalDialog(getString(R.string.error_title), getString(R.string.request_error_message), this);
                    onRequestDone();
                });
        req.setRetryPolicy(new DefaultRetryPolicy(
                Constants.REQUEST_TIMEOUT_MILLIS,
                Constants.REQUEST_RETRY_TIMES,
                1.0F));
        MMS_Application.get().getRequestQueue().add(req);
    }

    /** B 路：拿 voucher/history（全量 allocations），只保留 punch_date 属于当前月的（用于 JOB 汇总 + 占用记录）。 */
    private void fetchAllocationHistory() {
        // Unlike the timesheet request, this one sends no date range; the whole history comes back
        // and is filtered here by month prefix.
        String url = UserData.getServerHost() + "voucher/history";

        final int generation = loadGeneration;
        MyStringRequest req = new MyStringRequest(Request.Method.GET, url, null,
                response -> {
                    if (generation != loadGeneration) return;
                    try {
                        JSONObject jReply = new JSONObject(response);
                        if (jReply.optInt("status", -1) == 0) {
                            JSONArray arr = jReply.optJSONArray("allocations");
                            // The prefix is read when the answer arrives, which is safe only
                            // because a month change bumps the generation and the check above
                            // drops this answer.
                            String prefix = monthPrefix();
                            if (arr != null) {
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject a = arr.optJSONObject(i);
                                    if (a == null) continue;
                                    // A null or missing punch_date becomes "", which never matches
                                    // the prefix, so such allocations are skipped.
                                    String pd = a.isNull("punch_date") ? "" : a.optString("punch_date", "");
                                    if (pd.startsWith(prefix)) {
                                        monthAllocations.add(a);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onRequestDone();
                },
                error -> {
                    // On a failed request the counter is decremented without showing any dialog,
                    // leaving the allocation list empty for the render.
                    if (generation == loadGeneration) onRequestDone();
                });
        req.setRetryPolicy(new DefaultRetryPolicy(
                Constants.REQUEST_TIMEOUT_MILLIS,
                Constants.REQUEST_RETRY_TIMES,
                1.0F));
        MMS_Application.get().getRequestQueue().add(req);
    }

    /**
     * Appends to monthTimesheets without clearing it; clearing is done once per load in loadMonth.
     */
    private void parseTimesheets(JSONArray arr) {
        if (arr == null) return;
        String prefix = monthPrefix();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject t = arr.optJSONObject(i);
            if (t == null) continue;
            String pd = t.isNull("punch_date") ? "" : t.optString("punch_date", "");
            // 只取当月
            if (!pd.startsWith(prefix)) continue;
            // JSONObject.isNull is true for an absent key too, so when "cetagory" is absent or
            // null the value comes from "category"; otherwise "cetagory" wins, with "category" and
            // then 0 as fallbacks.
            int category = t.isNull("cetagory") ? t.optInt("category", 0)
                    : t.optInt("cetagory", t.optInt("category", 0));
            Timesheet ts = new Timesheet(
                    pd,
                    t.optString("punch_out_date", ""),
                    t.optString("actual_start_time", ""),
                    t.optString("actual_end_time", ""),
                    t.optString("regulated_start_time", ""),
                    t.optString("regulated_end_time", ""),
                    t.optDouble("accounting_work_time", 0.0),
                    t.optDouble("total_work_time", 0.0),
                    t.optDouble("total_break_time", 0.0),
                    t.optInt("incomplete", 0),
                    t.optInt("status", 0),
                    category,
                    t.optString("comment", ""),
                    t.optInt("id", 0));
            // Voucher flags read here drive the pending-report count in renderHeader.
            ts.setVoucherInfo(t.optBoolean("is_allocatable", false),
                    t.optBoolean("is_fully_allocated", false),
                    t.optDouble("allocated_total", 0.0),
                    t.optString("proj_us_num", ""),
                    t.optString("proj_name", ""));
            monthTimesheets.add(ts);
        }
    }

    /**
     * Every step rebuilds its views from the two lists, so calling render again after a reload
     * replaces the earlier month's output.
     */
    private void render() {
        renderHeader();
        renderChart();
        renderJobSummary();
        renderAllocations();
    }

    /**
     * Sums accounting hours over all timesheets and counts distinct raw punch dates, so two
     * entries sharing one punch_date count as one day.
     */
    private void renderHeader() {
        double total = 0;
        List<String> days = new ArrayList<>();
        int pending = 0;
        for (Timesheet t : monthTimesheets) {
            total += t.getAccountingTotal();
            if (!days.contains(t.getRawPunchDate())) days.add(t.getRawPunchDate());
            // A timesheet counts as pending only if it is allocatable, not fully allocated and has
            // positive accounting hours; a zero-hour entry is never pending.
            if (t.isAllocatable() && !t.isFullyAllocated() && t.getAccountingTotal() > 0) pending++;
        }
        totalHoursTV.setText(String.format(Locale.US, "%.1f %s", total, getString(R.string.hours_unit)));
        daysTV.setText(String.format(Locale.US, "%d %s", days.size(), getString(R.string.stats_days_unit)));
        reportTV.setText(pending == 0
                ? getString(R.string.stats_report_done)
                : getString(R.string.stats_report_pending_fmt, pending));
    }

    private void renderChart() {
        // The TreeMap keeps days in ascending order, so bars come out left to right by day; two
        // entries on day 3 of 4.0 and 1.5 hours merge into one 5.5-hour bar.
        TreeMap<Integer, Double> byDay = new TreeMap<>();
        for (Timesheet t : monthTimesheets) {
            if (t.getAccountingTotal() <= 0) continue;
            int day = dayOfMonth(t.getRawPunchDate());
            // Entries whose punch_date cannot yield a day number (dayOfMonth returns -1) get no
            // bar.
            if (day <= 0) continue;
            Double v = byDay.get(day);
            byDay.put(day, (v == null ? 0 : v) + t.getAccountingTotal());
        }
        List<BarChartView.Bar> bars = new ArrayList<>();
        for (Map.Entry<Integer, Double> e : byDay.entrySet()) {
            bars.add(new BarChartView.Bar(e.getKey(), e.getValue()));
        }
        // The bar list is handed over even when empty; the view then swaps to the empty label, and
        // any tooltip from a previous month is cleared.
        chart.setBars(bars);
        boolean empty = bars.isEmpty();
        chart.setVisibility(empty ? View.GONE : View.VISIBLE);
        chartEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) tooltipTV.setText("");
    }

    /** JOB COD 汇总：按 code 聚合回填工时（数据来自 B 路）。 */
    private void renderJobSummary() {
        // LinkedHashMap keeps codes in first-seen order; the one-element double array lets the
        // running sum be updated in place without re-putting the key.
        LinkedHashMap<String, double[]> codeTotals = new LinkedHashMap<>();
        LinkedHashMap<String, String> codeDesp = new LinkedHashMap<>();
        for (JSONObject a : monthAllocations) {
            String code = a.isNull("code") ? "" : a.optString("code", "");
            String desp = a.isNull("code_desp") ? "" : a.optString("code_desp", "");
            double h = a.optDouble("hours", 0.0);
            double[] sum = codeTotals.get(code);
            if (sum == null) {
                codeTotals.put(code, new double[]{h});
                codeDesp.put(code, desp);
            } else {
                sum[0] += h;
            }
        }
        // 按回填工时倒序
        List<String> codes = new ArrayList<>(codeTotals.keySet());
        // Sorts by total hours, largest first; Collections.sort is stable, so tied codes keep
        // first-seen order. For A 2.0, B 5.0, A 4.0 the totals are A 6.0 and B 5.0, giving A then
        // B.
        Collections.sort(codes, (a, b) -> Double.compare(codeTotals.get(b)[0], codeTotals.get(a)[0]));

        // Cleared before inflating so that reloading the month does not stack rows from the
        // previous render.
        jobContainer.removeAllViews();
        for (String code : codes) {
            View row = LayoutInflater.from(this).inflate(R.layout.row_job_summary, jobContainer, false);
            ((TextView) row.findViewById(R.id.job_code)).setText(code);
            ((TextView) row.findViewById(R.id.job_desp)).setText(codeDesp.get(code));
            ((TextView) row.findViewById(R.id.job_hours)).setText(String.format(Locale.US, "%.1f %s",
                    codeTotals.get(code)[0], getString(R.string.hours_unit)));
            jobContainer.addView(row);
        }
        jobEmpty.setVisibility(codes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** 占用记录（B 路，最多 RECENT_ALLOCATION_LIMIT 条）：日期 + code、描述、工时，状态标签按 timesheet_id 取 A 路状态。 */
    private void renderAllocations() {
        // Rows follow the order of the history response, not a sort done here.
        allocContainer.removeAllViews();
        int shown = 0;
        for (JSONObject a : monthAllocations) {
            if (shown >= RECENT_ALLOCATION_LIMIT) break;
            View row = LayoutInflater.from(this).inflate(R.layout.row_allocation_record, allocContainer, false);
            String pd = a.isNull("punch_date") ? "" : a.optString("punch_date", "");
            String code = a.isNull("code") ? "" : a.optString("code", "");
            String desp = a.isNull("code_desp") ? "" : a.optString("code_desp", "");
            double hours = a.optDouble("hours", 0.0);
            ((TextView) row.findViewById(R.id.alloc_main)).setText(String.format(Locale.US, "%s  %s",
                    shortDate(pd), code));
            ((TextView) row.findViewById(R.id.alloc_sub)).setText(desp);
            ((TextView) row.findViewById(R.id.alloc_hours)).setText(
                    String.format(Locale.US, "%.1f %s", hours, getString(R.string.hours_unit)));
            TextView chip = row.findViewById(R.id.alloc_status_chip);
            // opt returns the raw value, so a numeric id becomes its decimal text and a missing
            // one becomes "null" before the comparison with each timesheet's number.
            applyStatusChip(chip, String.valueOf(a.opt("timesheet_id")));
            allocContainer.addView(row);
            shown++;
        }
        allocEmpty.setVisibility(shown == 0 ? View.VISIBLE : View.GONE);
    }

    /** 按 timesheet_id 在 A 路 timesheet 中找状态并输出状态标签；找不到则隐藏 */
    private void applyStatusChip(TextView chip, String timesheetId) {
        // A linear scan over the month's timesheets; the first match wins if ids repeat.
        Integer status = null;
        for (Timesheet t : monthTimesheets) {
            if (t.getTimesheetNum().equals(timesheetId)) {
                status = t.getStatus();
                break;
            }
        }
        if (status == null) {
            chip.setVisibility(View.GONE);
            return;
        }
        int labelRes;
        int colorRes;
        int bgRes;
        // Status 1 and 2 get their own labels; every other value, including 0, falls to the
        // pending style.
        switch (status) {
            case 1: labelRes = R.string.status_approve; colorRes = R.color.status_success; bgRes = R.drawable.chip_success_bg; break;
            case 2: labelRes = R.string.status_rejected; colorRes = R.color.status_error; bgRes = R.drawable.chip_error_bg; break;
            default: labelRes = R.string.status_pending; colorRes = R.color.status_pending; bgRes = R.drawable.chip_warn_bg; break;
        }
        chip.setText(labelRes);
        chip.setTextColor(ContextCompat.getColor(this, colorRes));
        chip.setBackgroundResource(bgRes);
        chip.setVisibility(View.VISIBLE);
    }

    /**
     * Reads characters 8 and 9 of a "yyyy-MM-dd..." string, so "07" there gives 7; strings that
     * are too short or not numeric return -1.
     */
    private int dayOfMonth(String rawPunchDate) {
        if (rawPunchDate == null || rawPunchDate.length() < 10) return -1;
        try { return Integer.parseInt(rawPunchDate.substring(8, 10)); }
        catch (Exception e) { return -1; }
    }

    /**
     * Keeps the "MM-dd" part of a full date; shorter strings, including "", are returned
     * unchanged.
     */
    private String shortDate(String rawPunchDate) {
        if (rawPunchDate != null && rawPunchDate.length() >= 10) return rawPunchDate.substring(5, 10);
        return rawPunchDate;
    }
}
