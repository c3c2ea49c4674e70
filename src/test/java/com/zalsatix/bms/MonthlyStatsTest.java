/*
 * Drives the monthly statistics screen against the test server. Two missed-punch records are added
 * for last month, and one is allocated to a job code through a direct POST. The screen is opened
 * from the Timesheet tab and stepped back one month, then the totals, the chart tooltip, the
 * job-code rows and the allocation rows are checked. Last, it steps forward and back at once to
 * show that late answers for the current month do not overwrite last month's figures. Helpers such
 * as timesheetTab, addMissed, lastMonth, next, text and waitUntil are inherited through
 * TimesheetScreens.
 */
package com.zalsatix.bms;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalsatix.bms.ui.stats.MonthlyStatsActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;

/** Monthly statistics (MonthlyStatsActivity) from the Timesheet tab's action bar. */
public class MonthlyStatsTest extends TimesheetScreens {
    @Test
    public void statsShowTotalsBarsJobCodesAndAllocations() throws Exception {
        MainActivity main = timesheetTab();
        // The 10th runs 13:00 to 17:30, which is 4.5 h.
        addMissed(main, lastMonth(10), 13, 0, 17, 30, "Afternoon");
        // The 12th runs 11:00 to 15:00, but its bar later reads 3.50h. With the 10th's 4.5 h, that
        // gives the 8.0 h total asserted for last month.
        addMissed(main, lastMonth(12), 11, 0, 15, 0, "Late morning");
        // Books 3.0 of the 10th's hours to job code 1, which the job list later shows as JC-100
        // with 3.0 h.
        allocate("Afternoon", 1, 3.0);

        main.findViewById(R.id.stats_btn).performClick();
        MonthlyStatsActivity stats = next(main, MonthlyStatsActivity.class);
        // The screen opens on the current month, which has no records, so it shows 0.0 h and the
        // empty-chart view.
        waitUntil("this month", () -> stats.findViewById(R.id.stats_progress).getVisibility() != View.VISIBLE);
        assertEquals("Employee: Wendy Worker", text(stats, R.id.stats_employee_label));
        assertEquals("0.0 h", text(stats, R.id.stats_total_hours));
        assertEquals(View.VISIBLE, stats.findViewById(R.id.stats_chart_empty).getVisibility());

        stats.findViewById(R.id.stats_prev_btn).performClick();
        waitUntil("last month", () -> stats.findViewById(R.id.stats_progress).getVisibility() != View.VISIBLE);
        assertEquals(lastMonth(1).format(DateTimeFormatter.ofPattern("yyyy.MM")), text(stats, R.id.stats_month_label));
        assertEquals("8.0 h", text(stats, R.id.stats_total_hours));
        assertEquals("2 days", text(stats, R.id.stats_days_value));
        // Both missed days still count as pending, so the report text is formatted with 2.
        assertEquals(stats.getString(R.string.stats_report_pending_fmt, 2), text(stats, R.id.stats_report_value));

        View chart = stats.findViewById(R.id.stats_chart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        long t = SystemClock.uptimeMillis();
        // A touch at the chart's right edge, half way up, selects the bar the tooltip then names:
        // the 12th with its 3.50 hours.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, chart.getWidth() - 1, chart.getHeight() / 2f, 0));
        String mm = lastMonth(1).format(DateTimeFormatter.ofPattern("MM"));
        assertEquals(mm + "/12 · 3.50h", text(stats, R.id.stats_chart_tooltip));

        ViewGroup jobs = stats.findViewById(R.id.stats_job_container);
        assertEquals(1, jobs.getChildCount());
        assertEquals("JC-100", text(jobs.getChildAt(0), R.id.job_code));
        assertEquals("3.0 h", text(jobs.getChildAt(0), R.id.job_hours));
        ViewGroup allocations = stats.findViewById(R.id.stats_alloc_container);
        assertEquals(1, allocations.getChildCount());
        // The allocation row is keyed by the allocated timesheet's day, the 10th, and the job
        // code, and its chip still reads pending.
        assertEquals(mm + "-10  JC-100", text(allocations.getChildAt(0), R.id.alloc_main));
        assertEquals(stats.getString(R.string.status_pending), text(allocations.getChildAt(0), R.id.alloc_status_chip));

        // To this month and at once back: this month's answers, coming after that, are passed over.
        long threads = volleyThreads();
        int[] answers = {0};
        // The listener counts every request the app's queue finishes. Waiting for four means both
        // month changes have had their answers before the figures are read.
        MMS_Application.get().getRequestQueue().addRequestFinishedListener(r -> answers[0]++);
        stats.findViewById(R.id.stats_next_btn).performClick();
        stats.findViewById(R.id.stats_prev_btn).performClick();
        waitUntil("four answers", () -> answers[0] == 4);
        // Last month's figures must still stand even though the current month's answers may arrive
        // after last month's.
        assertEquals("8.0 h", text(stats, R.id.stats_total_hours));
        assertEquals("3.0 h", text(jobs.getChildAt(0), R.id.job_hours));
        assertEquals(1, allocations.getChildCount());
        assertEquals(threads, volleyThreads()); // each load on the app's one queue
    }

    /** Allocates hours of the timesheet with this reason as the allocation screen does (voucher/reallocate). */
    private void allocate(String reason, int jobCode, double hours) throws Exception {
        // Stays -1 when no timesheet has this comment. If several match, the last one visited
        // wins.
        int id = -1;
        for (JSONObject ts : server.store.timesheets.values()) if (reason.equals(ts.optString("comment"))) id = ts.getInt("id");
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + "voucher/reallocate").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", UserData.getToken());
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            // Form body whose keys are allocations[0][job_code] and allocations[0][hours], with
            // the brackets percent-encoded.
            out.write(("timesheet_id=" + id + "&allocations%5B0%5D%5Bjob_code%5D=" + jobCode + "&allocations%5B0%5D%5Bhours%5D=" + hours)
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The server's JSON answer carries status 0 when the reallocation was accepted.
        assertEquals(0, new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("status"));
    }
}
