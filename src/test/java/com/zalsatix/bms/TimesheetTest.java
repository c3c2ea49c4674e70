/*
 * Tests the Timesheet tab's month calendar and the detail screen against the backend replacement.
 * Records are created through the add-missed screen or put straight into server.store. The
 * calendar is then moved to last month, and its dots, summaries, record rows and detail fields are
 * compared with the expected text. Days come from lastMonth, so the records land in the month
 * before the current one; the in-progress punch is the exception and lands today.
 */
package com.zalsatix.bms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Timesheet tab (month calendar) and the timesheet detail opened from it. */
public class TimesheetTest extends TimesheetScreens {
    /**
     * Expected month-label text: the year and two-digit month joined by a dot.
     */
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy.MM");

    @Test
    public void calendarShowsTheChosenDaysRecordsAndSummary() {
        MainActivity main = timesheetTab();
        LocalDate day = lastMonth(10);
        // Two entries on day 10 and one on day 12. 4.00 h plus 4.50 h gives the "2 · 8.50h"
        // summary; day 10 gets two dots, day 12 one and day 11 none.
        addMissed(main, day, 8, 0, 12, 0, "Morning");
        addMissed(main, day, 13, 0, 17, 30, "Afternoon");
        addMissed(main, lastMonth(12), 9, 0, 17, 30, "Whole day");

        // The entries are in last month, so the grid is moved back one month before its cells are
        // read.
        calendar(main, R.id.cal_prev_btn);
        assertEquals(day.format(MONTH), text(main, R.id.cal_month_label));
        assertEquals(2, dots(main, 10));
        assertEquals(View.VISIBLE, cell(main, 10).findViewById(R.id.day_allocatable_bar).getVisibility());
        assertEquals(1, dots(main, 12));
        assertEquals(0, dots(main, 11));

        // Selecting day 10 fills the day panel; its rows come in start order, 08:00 before 13:00.
        cell(main, 10).performClick();
        assertEquals(day.toString(), text(main, R.id.day_title));
        assertEquals("2 · 8.50h", text(main, R.id.day_summary));
        ViewGroup rows = main.findViewById(R.id.day_records);
        assertEquals(2, rows.getChildCount());
        assertEquals("08:00:00 — 12:00:00", text(rows.getChildAt(0), R.id.row_title));
        assertEquals("4.00h", text(rows.getChildAt(0), R.id.row_value));
        assertEquals("13:00:00 — 17:30:00", text(rows.getChildAt(1), R.id.row_title));
        assertEquals("4.50h", text(rows.getChildAt(1), R.id.row_value));
        assertEquals("Pending Approval", text(rows.getChildAt(1), R.id.row_sub2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.day_allocate_btn).getVisibility());
    }

    @Test
    public void detailShowsTheRecordOpenedFromTheCalendar() {
        MainActivity main = timesheetTab();
        // Day 10 holds only this entry, so its row 0 is the 09:00–17:30 record: 8.5 h, shown as
        // 8hr30min.
        addMissed(main, lastMonth(10), 9, 0, 17, 30, "Crane inspection");
        addMissed(main, lastMonth(11), 9, 0, 12, 0, "Site walk");
        calendar(main, R.id.cal_prev_btn);
        cell(main, 10).performClick();

        ((ViewGroup) main.findViewById(R.id.day_records)).getChildAt(0).performClick();
        DetailActivity detail = next(main, DetailActivity.class);
        assertEquals(lastMonth(10).toString(), text(detail, R.id.punchDate));
        assertEquals("09:00:00", text(detail, R.id.startTime));
        assertEquals("17:30:00", text(detail, R.id.endTime));
        assertEquals("8hr30min", text(detail, R.id.workHours));
        assertEquals(detail.getString(R.string.status_pending), text(detail, R.id.statusDesc));
        assertEquals(detail.getString(R.string.TIMESHEET_INSERTION_TYPE_FORGOT), text(detail, R.id.categoryDesc));
        assertEquals("Crane inspection", text(detail, R.id.commentsContent));
        assertFalse(text(detail, R.id.timesheet_num).isEmpty());
        // The action bar's left button must finish the detail screen.
        detail.findViewById(R.id.my_action_bar_left).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void monthChangeLoadsThatMonthAndTodayComesBack() {
        MainActivity main = timesheetTab();
        addMissed(main, lastMonth(10), 9, 0, 12, 0, "Site walk");
        // Thread count taken after the first load; the month changes below must not add threads.
        long threads = volleyThreads();
        LocalDate today = LocalDate.now();
        // Right after the add, the calendar still shows the current month with today selected. Day
        // 10 has no dot here because the entry is last month's.
        assertEquals(today.format(MONTH), text(main, R.id.cal_month_label));
        assertEquals(today.toString(), text(main, R.id.day_title));
        assertEquals(0, dots(main, 10));

        calendar(main, R.id.cal_prev_btn);
        assertEquals(lastMonth(1).format(MONTH), text(main, R.id.cal_month_label));
        // Moving to another month selects that month's first day.
        assertEquals(lastMonth(1).toString(), text(main, R.id.day_title));
        assertEquals(1, dots(main, 10));

        calendar(main, R.id.cal_next_btn);
        assertEquals(today.format(MONTH), text(main, R.id.cal_month_label));
        assertEquals(0, dots(main, 10));

        calendar(main, R.id.cal_prev_btn);
        // Today jumps from last month straight back to the current month and selects today.
        calendar(main, R.id.cal_today_btn);
        assertEquals(today.format(MONTH), text(main, R.id.cal_month_label));
        assertEquals(today.toString(), text(main, R.id.day_title));
        assertEquals(threads, volleyThreads()); // each load on the app's one queue
    }

    @Test
    public void timesheetInProgressShowsOnTodayWithoutDetail() {
        // Location permissions are granted before login and punching in.
        grantLocation();
        MainActivity main = loginAs(WORKER, WORKER_PW);
        punchIn(main);
        main.findViewById(R.id.navigation_timesheet).performClick();
        waitUntil("month loaded", () -> loaded(main));

        assertEquals(LocalDate.now().toString(), text(main, R.id.day_title));
        // The open shift is today's single dot, with 0.00h summed.
        assertEquals(1, dots(main, LocalDate.now().getDayOfMonth()));
        assertEquals("1 · 0.00h", text(main, R.id.day_summary));
        View row = ((ViewGroup) main.findViewById(R.id.day_records)).getChildAt(0);
        assertEquals("In Progress", text(row, R.id.row_sub2));
        // The in-progress row has no click listener, so it opens no detail, and the allocate
        // button is GONE.
        assertFalse(row.hasOnClickListeners());
        assertEquals(View.GONE, main.findViewById(R.id.day_allocate_btn).getVisibility());
    }

    @Test
    public void recordWithoutEndTimeOrCommentStillShows() throws Exception {
        // Writes a record into the store while holding its lock. The record sets actual_start_time
        // but no end time or comment, so its row title ends in " — -".
        synchronized (server.store) {
            int id = server.store.nextId();
            server.store.timesheets.put(id, new JSONObject().put("id", id).put("user_id", 11).put("status", 3)
                    .put("punch_date", lastMonth(10).toString()).put("actual_start_time", "00:00:00"));
        }
        MainActivity main = timesheetTab();
        calendar(main, R.id.cal_prev_btn);
        cell(main, 10).performClick();
        View row = ((ViewGroup) main.findViewById(R.id.day_records)).getChildAt(0);
        assertTrue(text(row, R.id.row_title).endsWith(" — -"));

        // The detail screen is also built straight from a Timesheet extra with an empty comment;
        // its status and category must still map to their strings.
        Timesheet noComment = new Timesheet(lastMonth(10).toString(), "", "00:00:00", "08:00:00", "", "", 8, 8, 0, 0, 2, 1, null, 7);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("clickedTimesheet", noComment)).setup().get();
        assertEquals(detail.getString(R.string.status_rejected), text(detail, R.id.statusDesc));
        assertEquals(detail.getString(R.string.TIMESHEET_INSERTION_TYPE_FORGOT), text(detail, R.id.categoryDesc));
    }
}
