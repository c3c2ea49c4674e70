/*
 * Drives the timesheet screens the way a user would under Robolectric, for the test classes that
 * extend it. Each test's default zone is set first. timesheetTab then logs the worker in, waits
 * for the current project and switches to the Timesheet tab. calendar, cell and dots read the
 * month grid once its progress view is no longer visible. Missed timesheets go through
 * openAddMissed, fill and submit, where the material date and time pickers are worked through
 * their own dialogs and the main looper is idled after each click so queued dialog work runs.
 * punchIn feeds simulated location fixes until the Punch tab reports the site in range, then
 * punches in.
 */
package com.zalsatix.bms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.R.id;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.zalsatix.bms.ui.adding_missed_timesheet.AddingMissedTSActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.TimeZone;

/** Helpers of the timesheet screens' tests: the worker's zone is the project's (Sydney). */
public abstract class TimesheetScreens extends AppTest {
    @Before
    public void sydney() {
        // Runs before each test, so every date a test derives from LocalDate.now() is the calendar
        // date in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
    }

    static LocalDate lastMonth(int day) {
        // withDayOfMonth throws DateTimeException when the day is past the end of last month, so
        // only days up to 28 work in every month; the tests use 1, 10, 11 and 12.
        return LocalDate.now().minusMonths(1).withDayOfMonth(day);
    }

    /** Logs the worker in and opens the Timesheet tab once the project and the month have loaded. */
    MainActivity timesheetTab() {
        MainActivity main = loginAs(WORKER, WORKER_PW);
        waitUntil("project loaded", () -> UserData.getCurrProjectObject() != null);
        main.findViewById(R.id.navigation_timesheet).performClick();
        // Returns only after the tab's progress view exists and is no longer visible; see loaded.
        waitUntil("month loaded", () -> loaded(main));
        return main;
    }

    static boolean loaded(MainActivity main) {
        View progress = main.findViewById(R.id.progress_view);
        // True only once the progress view is in the hierarchy and GONE or INVISIBLE; a missing
        // view counts as still loading.
        return progress != null && progress.getVisibility() != View.VISIBLE;
    }

    /** Clicks a calendar button (previous, next, today) and waits for the month's records. */
    static void calendar(MainActivity main, int button) {
        main.findViewById(button).performClick();
        waitUntil("month loaded", () -> loaded(main));
    }

    /** The calendar cell of a day of the shown month. */
    static View cell(MainActivity main, int day) {
        RecyclerView grid = main.findViewById(R.id.cal_grid);
        // Only the grid's attached children are scanned, and the first whose day-number text
        // equals the day in decimal ("10" for 10) is returned; a day with no such cell fails the
        // test with AssertionError.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i), R.id.day_number).equals(String.valueOf(day))) return grid.getChildAt(i);
        }
        throw new AssertionError("no cell for day " + day);
    }

    static int dots(MainActivity main, int day) {
        // Counts the child views of the cell's dot row; the tests read this as the day's record
        // count, e.g. 2 after two entries on day 10.
        return ((ViewGroup) cell(main, day).findViewById(R.id.day_dots)).getChildCount();
    }

    AddingMissedTSActivity openAddMissed(MainActivity main) {
        main.findViewById(R.id.adding_missed_btn).performClick();
        return next(main, AddingMissedTSActivity.class);
    }

    static void fill(AddingMissedTSActivity add, LocalDate day, int startH, int startM, int endH, int endM) {
        // Start and end take the same date, so each entry lies within one day; e.g. 8, 0, 12, 0
        // gives 08:00 to 12:00.
        pickDate(add, R.id.amt_start_date, day);
        pickTime(add, R.id.amt_start_time, startH, startM);
        pickDate(add, R.id.amt_end_date, day);
        pickTime(add, R.id.amt_end_time, endH, endM);
    }

    /** Submits and returns the message of the dialog that answers. */
    static String submit(AddingMissedTSActivity add) {
        // Taken before the click so that a dialog already on screen, such as an earlier answer, is
        // not mistaken for this submit's answer.
        Dialog before = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.amt_submit_button).performClick();
        // Accepts only a new dialog that is an android.app.AlertDialog and is showing.
        waitUntil("an answer", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return dialogMessage();
    }

    /** Adds a missed timesheet through the screen (first category and day shift) and waits for the calendar's reload. */
    void addMissed(MainActivity main, LocalDate day, int startH, int startM, int endH, int endM, String reason) {
        AddingMissedTSActivity add = openAddMissed(main);
        fill(add, day, startH, startM, endH, endM);
        type(add, R.id.amt_reason, reason);
        // Fails unless the answer is the success string; the positive button then closes it, and
        // the calendar's reload is awaited.
        assertEquals(add.getString(R.string.adding_missed_success), submit(add));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil("month reloaded", () -> loaded(main));
    }

    /** Picks a date as a user does: the picker's text input, then OK. */
    static void pickDate(AddingMissedTSActivity a, int field, LocalDate date) {
        a.findViewById(field).performClick();
        // Idling lets the picker fragment be added and its dialog shown before it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MATERIAL_DATE_PICKER")).requireDialog();
        // Switches the picker from the calendar to text input so the date can be typed.
        d.findViewById(id.mtrl_picker_header_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextInputLayout) d.findViewById(id.mtrl_picker_text_input_date)).getEditText().setText(
                String.format("%02d/%02d/%04d", date.getMonthValue(), date.getDayOfMonth(), date.getYear()));
        // The typed text is month/day/year, zero-padded: month 3 and day 5 give 03/05 followed by
        // the four-digit year. Confirm then hands the date to the screen.
        d.findViewById(id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks a time as a user does: hour and minute typed in the keyboard mode, AM/PM chosen on the
     * clock face (the keyboard mode's AM/PM buttons of this material version keep the old period), then OK.
     */
    static void pickTime(AddingMissedTSActivity a, int field, int hour, int minute) {
        a.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ((MaterialTimePicker) a.getSupportFragmentManager().findFragmentByTag("MATERIAL_TIME_PICKER")).requireDialog();
        // Keyboard mode takes the 12-hour form: hours 0 and 12 give 12, 13 gives 1, 17 gives 5.
        // The period is chosen on the clock face below.
        edit(d.findViewById(id.material_hour_text_input)).setText(String.valueOf(hour % 12 == 0 ? 12 : hour % 12));
        edit(d.findViewById(id.material_minute_text_input)).setText(String.format("%02d", minute));
        // Switches to the clock face, whose AM/PM buttons are the ones clicked.
        d.findViewById(id.material_timepicker_mode_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Hour 12 and above picks PM, below 12 picks AM. shown() skips any view with that id that
        // is not shown.
        shown(d.getWindow().getDecorView(), hour >= 12 ? id.material_clock_period_pm_button : id.material_clock_period_am_button).performClick();
        d.findViewById(id.material_timepicker_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first EditText in the subtree, the view itself included; returns
     * null if there is none.
     */
    private static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /**
     * Depth-first search for the first view with the id that is shown, meaning it and all its
     * ancestors are visible; returns null if there is none.
     */
    private static View shown(View v, int viewId) {
        if (v.getId() == viewId && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View e = shown(((ViewGroup) v).getChildAt(i), viewId);
            if (e != null) return e;
        }
        return null;
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** Punches in on the Punch tab (day shift) once a fix at the project's site shows in range. */
    static void punchIn(MainActivity main) {
        // A one-element array, because a lambda may only capture effectively final locals. Each
        // poll moves it 3 s forward, so every simulated fix is newer than the last.
        long[] nanos = {SystemClock.elapsedRealtimeNanos()};
        TextView range = main.findViewById(R.id.range_label);
        waitUntil("in range", () -> {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(-33.8688);
            fix.setLongitude(151.2093);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(nanos[0] += 3_000_000_000L);
            shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix);
            return main.getString(R.string.location_in).contentEquals(range.getText());
        });
        main.findViewById(R.id.punch_btn).performClick();
        // The latest dialog is the sheet the punch button opened; its morning option is the day
        // shift. The wait is for working status 1, and then the following dialog is OKed.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_action_sheet_btn_morning).performClick();
        waitUntil("working", () -> UserData.getWorkingStatus() == 1);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }
}
