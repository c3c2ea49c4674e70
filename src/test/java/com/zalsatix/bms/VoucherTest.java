/*
 * Tests voucher allocation end to end under Robolectric. The worker punches in on the Punch tab
 * from simulated fixes, the backend replacement's open timesheet is moved 4 h back, and punching
 * out leads to the allocation screen. Rows are added through the job-code sheet and the hours
 * dialog, then submitted with a confirm and a success message, and are checked in
 * server.store.allocations keyed by the timesheet id. Other tests open the list screen, edit a
 * committed set, hold the store's lock to delay server answers, or build the allocation screen
 * straight from a voucher JSON extra to reach the over-cap and in-progress refusals.
 */
package com.zalsatix.bms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalsatix.bms.ui.voucher.VoucherAllocationActivity;
import com.zalsatix.bms.ui.voucher.VoucherListActivity;

import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VoucherTest extends AppTest {
    /**
     * Elapsed-realtime stamp of the last simulated fix; it starts at 0 for each test instance and
     * grows by 3 s per fix.
     */
    private long fixNanos;

    /** The device's zone is set so that it is about 14:00 there now: a 4 h shift then stays within today. */
    @Before
    public void afternoon() throws Exception {
        // Whole hours since the epoch modulo 24 give the current UTC hour, 0 to 23. Minutes are
        // dropped, so local time lands between 14:00 and 14:59.
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        int offset = 14 - utcHour;
        // UTC hour 20 gives offset -6 and GMT-06:00; UTC hour 3 gives +11 and GMT+11:00. The
        // offset always stays within -9 to +14.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:00", offset < 0 ? "-" : "+", Math.abs(offset))));
        // Fine and background location are granted before each test so punching in can use the
        // simulated fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** Punches in for the day shift at the project's site through the Punch tab. */
    private MainActivity punchIn() {
        MainActivity main = loginAs(WORKER, WORKER_PW);
        TextView range = main.findViewById(R.id.range_label);
        // Sends a new fix on each poll until the range label shows the in-range string.
        waitUntil("in range", () -> {
            fix();
            return main.getString(R.string.location_in).contentEquals(range.getText());
        });
        main.findViewById(R.id.punch_btn).performClick();
        // Chooses the morning option on the sheet the punch button opened, waits for working
        // status 1 and OKs the dialog that follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_action_sheet_btn_morning).performClick();
        waitUntil("working", () -> UserData.getWorkingStatus() == 1);
        clickDialog(Dialog.BUTTON_POSITIVE);
        return main;
    }

    /** Punches in, moves the shift's start 4 h back, punches out and OKs the message (which opens allocation). */
    private MainActivity workShiftAndPunchOut() {
        MainActivity main = punchIn();
        // Backdates start_ms of the store's open timesheet for user 11 by 4 h (4 × 3600000 ms), so
        // punch-out has a shift to allocate. JSONObject.put's checked JSONException is rethrown
        // unchecked.
        JSONObject open = server.store.openTimesheet(11);
        try {
            open.put("start_ms", System.currentTimeMillis() - 4 * 3600000L);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        main.findViewById(R.id.punch_out_btn).performClick();
        // The first OK confirms the punch-out; the wait for status 3 comes before the second OK.
        clickDialog(Dialog.BUTTON_POSITIVE);
        waitUntil("off duty", () -> UserData.getWorkingStatus() == 3);
        clickDialog(Dialog.BUTTON_POSITIVE);
        return main;
    }

    private void fix() {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Each fix has 5 m accuracy, the current wall time and an elapsed-realtime stamp 3 s after
        // the previous fix, and is sent through the shadow LocationManager.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(-33.8690);
        l.setLongitude(151.2090);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        fixNanos += 3_000_000_000L;
        l.setElapsedRealtimeNanos(fixNanos);
        shadowOf(lm).simulateLocation(l);
    }

    @Test
    public void punchOutOpensAllocationAndPostsRows() {
        VoucherAllocationActivity alloc = next(workShiftAndPunchOut(), VoucherAllocationActivity.class);
        // The screen's total for the 4 h shift is 3.50h, and the two rows below add up to exactly
        // that.
        assertEquals("3.50h", text(alloc, R.id.va_total));
        // JC-100 gets its hours from four presses of + and JC-200 from typing 1.5. The store then
        // holds job codes 1 and 2 with 2.0 and 1.5 hours, 3.50h in all.
        addRow(alloc, "JC-100", null, 4);
        addRow(alloc, "JC-200", "1.5", 0);
        assertEquals("3.50h", text(alloc, R.id.va_allocated));
        submit(alloc, R.string.voucher_submit_success);
        List<JSONObject> rows = server.store.allocations.get(timesheetId());
        assertEquals(2, rows.size());
        assertEquals(1, rows.get(0).optInt("job_code"));
        assertEquals(2.0, rows.get(0).optDouble("hours"), 0.001);
        assertEquals(2, rows.get(1).optInt("job_code"));
        assertEquals(1.5, rows.get(1).optDouble("hours"), 0.001);
    }

    @Test
    public void voucherListShowsDateAndHistoryAndOpensAllocation() {
        workShiftAndPunchOut();
        // The controller is kept so the list can later be paused and resumed.
        ActivityController<VoucherListActivity> ctl = Robolectric.buildActivity(VoucherListActivity.class).setup();
        VoucherListActivity list = ctl.get();
        LinearLayout records = list.findViewById(R.id.voucher_records_container);
        waitUntil("voucher row", () -> records.getChildCount() == 1);
        // Threads counted after the first list load; the reloads below must not add any.
        long threads = volleyThreads();
        assertEquals("P-1001 Harbour Tower — 3.50h", text(records.getChildAt(0), R.id.row_title));
        records.getChildAt(0).performClick();
        VoucherAllocationActivity alloc = next(list, VoucherAllocationActivity.class);
        addRow(alloc, "JC-200", "3", 0);
        submit(alloc, R.string.voucher_submit_success);
        // Pause and resume make the list show the new allocation: JC-200 at 3.00h, with 0.50h of
        // the 3.50h remaining.
        ctl.pause().resume();
        waitUntil("allocations shown", () -> "JC-200 3.00h".equals(text(records.getChildAt(0), R.id.row_sub1)));
        assertEquals("Allocated 3.00h · Remaining 0.50h", text(records.getChildAt(0), R.id.row_sub2));

        // The refresh button switches the list to history; its title and single row are then
        // checked.
        list.findViewById(R.id.refresh_btn).performClick();
        assertEquals(list.getString(R.string.voucher_history_title), text(list, R.id.my_action_bar_title));
        waitUntil("history row", () -> records.getChildCount() == 1
                && "JC-200 — 3.00h".equals(text(records.getChildAt(0), R.id.row_title)));
        list.findViewById(R.id.voucher_date_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("VOUCHER_DATE_PICKER");
        // Confirms the picker's preselected date; the label must then read today as yyyy-MM-dd in
        // the default zone set before the test.
        picker.requireDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(today, text(list, R.id.voucher_date_value));
        assertEquals(View.VISIBLE, list.findViewById(R.id.voucher_show_all_row).getVisibility());
        // Show all puts the label back to the show-all string and hides its own row.
        list.findViewById(R.id.voucher_show_all_row).performClick();
        assertEquals(list.getString(R.string.voucher_show_all), text(list, R.id.voucher_date_value));
        assertEquals(View.GONE, list.findViewById(R.id.voucher_show_all_row).getVisibility());
        assertEquals(threads, volleyThreads()); // each load on the app's one queue
    }

    @Test
    public void rowsAddedWhileTheCommittedSetLoadsAreKept() {
        VoucherAllocationActivity first = next(workShiftAndPunchOut(), VoucherAllocationActivity.class);
        addRow(first, "JC-100", "2", 0);
        submit(first, R.string.voucher_submit_success);
        VoucherListActivity list = Robolectric.buildActivity(VoucherListActivity.class).setup().get();
        LinearLayout records = list.findViewById(R.id.voucher_records_container);
        waitUntil("voucher row", () -> records.getChildCount() == 1);
        VoucherAllocationActivity alloc;
        // Inside the lock, the row is opened and JC-200 at 1.5 h is added before the committed set
        // can arrive. After release, the committed JC-100 at 2 h loads and both rows remain: 2 +
        // 1.5 = 3.50h.
        synchronized (server.store) { // the server answers nothing until the row is added
            records.getChildAt(0).performClick();
            alloc = next(list, VoucherAllocationActivity.class);
            addRow(alloc, "JC-200", "1.5", 0);
        }
        waitUntil("committed row too", () -> "3.50h".equals(text(alloc, R.id.va_allocated)));
        assertEquals(2, ((LinearLayout) alloc.findViewById(R.id.va_pending_container)).getChildCount());
    }

    @Test
    public void committedSetIsEditedFromTheDaysAllocateButton() {
        MainActivity main = workShiftAndPunchOut();
        VoucherAllocationActivity first = next(main, VoucherAllocationActivity.class);
        addRow(first, "JC-100", "2", 0);
        addRow(first, "JC-200", "1.5", 0);
        submit(first, R.string.voucher_submit_success);

        // The day panel's allocate button on the main screen opens the committed set of this
        // timesheet again.
        main.findViewById(R.id.day_allocate_btn).performClick();
        VoucherAllocationActivity alloc = next(main, VoucherAllocationActivity.class);
        LinearLayout rows = alloc.findViewById(R.id.va_pending_container);
        waitUntil("committed rows", () -> rows.getChildCount() == 2);
        assertEquals("3.50h", text(alloc, R.id.va_allocated));
        // JC-100 is removed and JC-200 edited from 1.5 to 3, leaving 3.00h. Resubmitting shows the
        // reallocate message, and the store then holds one row: job code 2 with 3.0 h.
        row(rows, "JC-100").performClick();
        sheetOption(alloc.getString(R.string.voucher_remove_allocation));
        assertEquals(1, rows.getChildCount());
        row(rows, "JC-200").performClick();
        sheetOption(alloc.getString(R.string.voucher_edit_hours));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.hours_value)).setText("3");
        clickDialog(Dialog.BUTTON_POSITIVE);
        assertEquals("3.00h", text(alloc, R.id.va_allocated));
        submit(alloc, R.string.voucher_reallocate_success);
        List<JSONObject> set = server.store.allocations.get(timesheetId());
        assertEquals(1, set.size());
        assertEquals(2, set.get(0).optInt("job_code"));
        assertEquals(3.0, set.get(0).optDouble("hours"), 0.001);
    }

    @Test
    public void overTheCapIsWarnedHereAndRefusedByTheServer() {
        VoucherAllocationActivity alloc = next(workShiftAndPunchOut(), VoucherAllocationActivity.class);
        // 4 h on one row is over the 3.5 h total. The warning gives both numbers, the allocated
        // label turns red, and submit shows the same warning without posting anything.
        addRow(alloc, "JC-100", "4", 0);
        assertEquals(alloc.getString(R.string.voucher_over_cap_warning, 4.0, 3.5), message());
        clickDialog(Dialog.BUTTON_POSITIVE);
        assertEquals(Color.RED, ((TextView) alloc.findViewById(R.id.va_allocated)).getCurrentTextColor());
        alloc.findViewById(R.id.va_submit_button).performClick();
        assertEquals(alloc.getString(R.string.voucher_over_cap_warning, 4.0, 3.5), message());
        assertNull(server.store.allocations.get(timesheetId()));

        // A voucher that claims more hours than the timesheet has: the server keeps the cap.
        VoucherAllocationActivity stale = open(timesheetId(), 8);
        addRow(stale, "JC-100", "5", 0);
        stale.findViewById(R.id.va_submit_button).performClick();
        clickDialog(Dialog.BUTTON_POSITIVE);
        String over = stale.getString(R.string.voucher_error_over_allocation, 3.5, 5.0, 1.5);
        waitUntil("over allocation", () -> over.equals(message()));
        assertNull(server.store.allocations.get(timesheetId()));
    }

    @Test
    public void timesheetInProgressIsRefused() {
        punchIn();
        // Opened on the timesheet while the worker is still punched in; the server answers with
        // the punch-out-first message and stores nothing.
        VoucherAllocationActivity alloc = open(timesheetId(), 8);
        addRow(alloc, "JC-100", "2", 0);
        alloc.findViewById(R.id.va_submit_button).performClick();
        clickDialog(Dialog.BUTTON_POSITIVE);
        String refused = alloc.getString(R.string.voucher_error_punch_out_first);
        waitUntil("punch out first", () -> refused.equals(message()));
        assertNull(server.store.allocations.get(timesheetId()));
    }

    /**
     * Builds the allocation screen without the list. The voucher extra is a JSON string with
     * timesheet_id and accounting_work_time, and JSONObject.put's checked exception is rethrown
     * unchecked.
     */
    private VoucherAllocationActivity open(int timesheetId, double hours) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoucherAllocationActivity.class);
        try {
            intent.putExtra("voucher", new JSONObject().put("timesheet_id", timesheetId)
                    .put("accounting_work_time", hours).toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Robolectric.buildActivity(VoucherAllocationActivity.class, intent).setup().get();
    }

    private void submit(VoucherAllocationActivity alloc, int success) {
        // The first OK confirms sending and the second closes the success message, after which the
        // screen must be finishing. Any other message leaves the wait unsatisfied.
        alloc.findViewById(R.id.va_submit_button).performClick();
        clickDialog(Dialog.BUTTON_POSITIVE);
        waitUntil("posted", () -> alloc.getString(success).equals(message()));
        clickDialog(Dialog.BUTTON_POSITIVE);
        assertTrue(alloc.isFinishing());
    }

    private static View row(LinearLayout rows, String code) {
        // Returns the first row whose title starts with the code, e.g. a title beginning "JC-200"
        // for JC-200; if none matches, the test fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.row_title).startsWith(code)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + code);
    }

    /** Clicks the option of the latest bottom sheet whose title is given. */
    private static void sheetOption(String title) {
        // Every option with exactly that title is clicked, not only the first; idling afterwards
        // lets the work queued by the click run.
        LinearLayout options = ShadowDialog.getLatestDialog().findViewById(R.id.sheet_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            if (title.equals(text(row, R.id.option_title))) row.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int timesheetId() {
        // Returns whichever id the store's timesheets map iterates first.
        return server.store.timesheets.keySet().iterator().next();
    }

    /** The latest dialog's message. */
    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown, when the latest one is closed, or when it
        // has no android.R.id.message view.
        if (d == null || !d.isShowing()) return null;
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    /** Adds a row with the job-code picker, typing the hours or pressing + the given number of times. */
    private void addRow(VoucherAllocationActivity alloc, String code, String typed, int plus) {
        // Clicks the add button until it raises the job-code bottom sheet; any other dialog raised
        // instead is dismissed before the next try.
        waitUntil("job codes", () -> {
            alloc.findViewById(R.id.va_add_row).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof BottomSheetDialog) return true;
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
        // Picking the code leaves the hours dialog as the latest dialog.
        sheetOption(code);
        Dialog hours = ShadowDialog.getLatestDialog();
        // Typed hours are set first, then + is pressed plus times; the positive button adds the
        // row.
        if (typed != null) ((EditText) hours.findViewById(R.id.hours_value)).setText(typed);
        for (int i = 0; i < plus; i++) hours.findViewById(R.id.hours_plus).performClick();
        clickDialog(Dialog.BUTTON_POSITIVE);
    }
}
