/*
 * Tests adding a missed timesheet using helpers from TimesheetScreens: timesheetTab,
 * openAddMissed, fill, pickTime, pickDate and submit. submit's result is compared with the
 * expected dialog message. Each test fills in dates, times and a reason, submits, and checks both
 * the dialog text and the contents of server.store.timesheets. This tells apart refusals made by
 * the screen, refusals made by the server, and a reply that cannot be read.
 */
package com.zalsatix.bms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.zalsatix.bms.ui.adding_missed_timesheet.AddingMissedTSActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.time.ZoneId;
import java.util.TimeZone;

/** Adding a missed timesheet (AddingMissedTSActivity) from the Timesheet tab. */
public class AddingMissedTest extends TimesheetScreens {
    @Test
    public void addsAMissedTimesheetWithCategoryShiftAndReason() throws Exception {
        MainActivity main = timesheetTab();
        AddingMissedTSActivity add = openAddMissed(main);
        assertEquals("Harbour Tower", text(add, R.id.amt_project));
        Spinner shifts = add.findViewById(R.id.amt_shift_selector);
        // This order fixes the index used below: position 1 is the night shift.
        assertEquals("Day shift (07:00 AM)", shifts.getItemAtPosition(0));
        assertEquals("Night shift (07:00 PM)", shifts.getItemAtPosition(1));
        assertEquals("Mid shift (01:00 PM)", shifts.getItemAtPosition(2));

        // 18:00 to 23:30 is 5.5 hours on the clock, yet the screen shows 5h0m0s and the server
        // stores 5.0, so half an hour is taken off this span.
        fill(add, lastMonth(10), 18, 0, 23, 30);
        assertEquals("5h0m0s", text(add, R.id.amt_work_hours));
        ((Spinner) add.findViewById(R.id.amt_category_selector)).setSelection(2);
        shifts.setSelection(1);
        type(add, R.id.amt_reason, "Phone was flat");
        assertEquals(add.getString(R.string.adding_missed_success), submit(add));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());

        // The store held no timesheet before this submit, so the first value is the one just
        // added.
        JSONObject saved = server.store.timesheets.values().iterator().next();
        assertEquals(3, saved.getInt("category"));
        assertEquals(2, saved.getInt("shift_type"));
        assertEquals("Phone was flat", saved.getString("comment"));
        assertEquals(5.0, saved.getDouble("accounting_work_time"), 0.001);
    }

    @Test
    public void emptyReasonAndEndBeforeStartAreRefusedOnTheScreen() {
        MainActivity main = timesheetTab();
        AddingMissedTSActivity add = openAddMissed(main);
        // 9:00 to 17:00 is a valid span but the reason is empty, so the screen refuses before
        // sending any request.
        fill(add, lastMonth(10), 9, 0, 17, 0);
        assertEquals(add.getString(R.string.field_not_filled_message), submit(add));
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        type(add, R.id.amt_reason, "Forgot");
        // Moving the end to 8:00 puts it before the 9:00 start on the same day.
        pickTime(add, R.id.amt_end_time, 8, 0);
        assertEquals(add.getString(R.string.start_later_than_off_alert), submit(add));
        assertTrue(server.store.timesheets.isEmpty());
        assertFalse(add.isFinishing());
    }

    @Test
    public void overlapAndEmptySpanAreRefusedByTheServer() {
        MainActivity main = timesheetTab();
        // The first entry covers 8:00 to 12:00, so 11:00 to 14:00 overlaps it by an hour. The
        // server's message names the first entry's id and its pending status.
        addMissed(main, lastMonth(10), 8, 0, 12, 0, "Morning");
        int first = server.store.timesheets.keySet().iterator().next();

        AddingMissedTSActivity add = openAddMissed(main);
        fill(add, lastMonth(10), 11, 0, 14, 0);
        type(add, R.id.amt_reason, "Afternoon");
        assertEquals(add.getString(R.string.timesheet_overlapped_alert) + first + "(" + add.getString(R.string.status_pending) + ")"
                + add.getString(R.string.timesheet_overlapped_conclution), submit(add));
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // 14:00 to 14:00 has zero length, and the server answers with the message for error 1007.
        pickTime(add, R.id.amt_start_time, 14, 0);
        assertEquals(add.getString(R.string.timesheet_error_1007), submit(add));
        assertEquals(1, server.store.timesheets.size());
        assertFalse(add.isFinishing());
    }

    @Test
    public void pickedDaysKeepTheirDateWestOfGreenwich() throws Exception {
        // New York is west of Greenwich, so a day kept as UTC midnight would fall on the previous
        // evening there. Both the shown date and start_ms must keep the picked day. AppTest
        // restores the default time zone after each test.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        AddingMissedTSActivity add = openAddMissed(timesheetTab());
        fill(add, lastMonth(10), 9, 0, 17, 0);
        assertEquals(lastMonth(10).toString(), text(add, R.id.amt_start_date));
        type(add, R.id.amt_reason, "Forgot");
        assertEquals(add.getString(R.string.adding_missed_success), submit(add));
        assertEquals(lastMonth(10).atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                server.store.timesheets.values().iterator().next().getLong("start_ms"));
    }

    @Test
    public void startDateNotPickedIsRefused() {
        AddingMissedTSActivity add = openAddMissed(timesheetTab());
        // The start time, end date and end time are set, but not the start date, and that alone
        // must produce the not-filled message.
        pickTime(add, R.id.amt_start_time, 9, 0);
        pickDate(add, R.id.amt_end_date, lastMonth(10));
        pickTime(add, R.id.amt_end_time, 17, 0);
        type(add, R.id.amt_reason, "Forgot");
        assertEquals(add.getString(R.string.field_not_filled_message), submit(add));
        assertTrue(server.store.timesheets.isEmpty());
    }

    @Test
    public void unreadableAnswerLeavesTheScreenUsable() {
        AddingMissedTSActivity add = openAddMissed(timesheetTab());
        fill(add, lastMonth(10), 9, 0, 17, 0);
        type(add, R.id.amt_reason, "Forgot");
        // Only the proxy path answers with an HTML body. bms.server is changed after the screen
        // opened, so only the submit goes there and gets a reply that is not JSON.
        server.rawRoute("POST", "proxy/addmissedtimesheets", c -> "<html>502 Bad Gateway</html>");
        System.setProperty("bms.server", server.baseUrl() + "proxy/");
        assertEquals(add.getString(R.string.request_error_message), submit(add));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // After the error, the submit button must be enabled again and the back arrow must still
        // close the screen.
        assertTrue(add.findViewById(R.id.amt_submit_button).isEnabled());
        add.findViewById(R.id.my_action_bar_left).performClick();
        assertTrue(add.isFinishing());
    }
}
