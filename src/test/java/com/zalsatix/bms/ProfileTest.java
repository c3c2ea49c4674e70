/*
 * Tests the Profile tab against the test server. It logs in, reads the shown account fields, edits
 * the phone, picks the visa expiry date in the material date picker and sends the update. Static
 * helpers wrap the common steps: opening the tab, reading the newest dialog's message, clicking
 * Update and waiting for a given answer, driving the picker, and following a started activity past
 * unrelated intents. One test restarts through LoadingActivity after clearing the values cached in
 * UserData, to show they come back from the server. Others check the phone rule, the picker in a
 * zone east of UTC and that an unchanged form is refused.
 */
package com.zalsatix.bms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

/** The Profile tab, and the checks its update rests on. */
public class ProfileTest extends AppTest {


    /** Taps the Profile tab until it opens: the tabs ignore taps while the Punch tab is loading. */
    static MainActivity openProfile(MainActivity main) {
        // openTab is given the tab to select and the view whose presence shows that the tab has
        // opened.
        return openTab(main, R.id.navigation_profile, R.id.profile_update_btn);
    }

    /** The message of the latest dialog, or "" when there is none. */
    static String latestMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one. The isShowing check keeps its old
        // message from matching a later wait.
        TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /** Clicks Update and waits for the answer's dialog with the message given. */
    static void update(MainActivity main, int message) {
        main.findViewById(R.id.profile_update_btn).performClick();
        // The wait is labelled with the expected text, so a different answer shows up as a timeout
        // naming the message that never came.
        waitUntil(main.getString(message), () -> latestMessage().equals(main.getString(message)));
    }

    /** Opens the visa date picker, picks the day of the shown month when given, and confirms. */
    static void pickVisaDate(MainActivity main, String day) {
        main.findViewById(R.id.profile_visa_exp_date).performClick();
        // The picker counts as open only once its confirm button exists. Waiting for any shown
        // dialog could catch a dialog left from an earlier step.
        waitUntil("date picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.confirm_button) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        if (day != null) {
            // Cells are matched by their text. The position passed to performItemClick adds
            // getFirstVisiblePosition, because the child index i counts from the first visible
            // cell.
            GridView grid = picker.findViewById(com.google.android.material.R.id.month_grid);
            for (int i = 0; i < grid.getChildCount(); i++)
                if (((TextView) grid.getChildAt(i)).getText().toString().equals(day))
                    grid.performItemClick(grid.getChildAt(i), grid.getFirstVisiblePosition() + i, 0);
        }
        picker.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        // Waiting for the picker to close lets its result reach the form before the caller reads
        // the date field.
        waitUntil("picker closed", () -> !picker.isShowing());
    }

    /** Like next(), skipping other started intents (e.g. a permission request): the host keeps one list of them for all activities. */
    static <T extends Activity> T nextSkipping(Activity from, Class<T> cls) {
        waitUntil(cls.getSimpleName() + " started", () -> {
            // Each pass drops at most one intent of another class from the head of the list, so
            // later passes can reach the wanted one.
            Intent i = shadowOf(from).peekNextStartedActivity();
            if (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(cls.getName())))
                shadowOf(from).getNextStartedActivity();
            // True only when the head is the wanted class. That intent is left in place for next()
            // to take and start.
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
        });
        return next(from, cls);
    }

    @Test
    public void profileShowsTheUserAndUpdatesPhoneAndVisaDate() throws Exception {
        MainActivity main = openProfile(loginAs(WORKER, WORKER_PW));
        assertEquals(main.getString(R.string.title_profile), text(main, R.id.my_action_bar_title));
        assertEquals(WORKER, text(main, R.id.profile_email));
        // "11" is the worker's id on the test server, the same key used for server.store.users
        // below.
        assertEquals("11", text(main, R.id.profile_sys_num));
        assertEquals("0412345678", text(main, R.id.profile_phone));
        assertEquals("2027-06-30", text(main, R.id.profile_visa_exp_date));

        type(main, R.id.profile_phone, "0498765432");
        // The picker opens on the stored month, June 2027, so picking "15" gives 2027-06-15.
        pickVisaDate(main, "15");
        assertEquals("2027-06-15", text(main, R.id.profile_visa_exp_date));
        update(main, R.string.profile_update_success_toast);
        assertEquals("0498765432", UserData.getPhone());

        // a new start of the app logs in with the saved credentials and shows the stored values
        setStatic(UserData.class, "phone", "");
        setStatic(UserData.class, "visaExpDate", "");
        // LoadingActivity may start another intent, such as a permission request, before
        // MainActivity, so nextSkipping steps over it.
        MainActivity again = openProfile(nextSkipping(Robolectric.buildActivity(LoadingActivity.class).setup().get(), MainActivity.class));
        assertEquals("0498765432", text(again, R.id.profile_phone));
        assertEquals("2027-06-15", text(again, R.id.profile_visa_exp_date));
    }

    @Test
    public void visaPickerOpensOnTheStoredDayEastOfGreenwich() {
        // Sydney is ahead of UTC. Confirming the picker without touching a day must give back the
        // stored 2027-06-30, not a neighbouring day.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        MainActivity main = openProfile(loginAs(WORKER, WORKER_PW));
        pickVisaDate(main, null);
        assertEquals("2027-06-30", text(main, R.id.profile_visa_exp_date));
    }

    @Test
    public void phoneMustBeEmptyOrNineToElevenDigits() throws Exception {
        MainActivity main = openProfile(loginAs(WORKER, WORKER_PW));
        // A letter breaks the digits-only rule. The update is refused on the device: the field
        // shows the hint as its error, stays enabled, and no dialog appears.
        type(main, R.id.profile_phone, "04123a5678");
        main.findViewById(R.id.profile_update_btn).performClick();
        assertEquals(main.getString(R.string.phone_invalid_hint), ((TextView) main.findViewById(R.id.profile_phone)).getError().toString());
        assertTrue(main.findViewById(R.id.profile_phone).isEnabled());
        assertEquals("", latestMessage());

        type(main, R.id.profile_phone, "");
        // An empty phone passes the rule, and the server then stores an empty string for user 11.
        update(main, R.string.profile_update_success_toast);
        // The server writes the store from its own threads, so reads hold the store's lock.
        synchronized (server.store) {
            assertEquals("", server.store.users.get(11).getString("phone"));
        }
    }

    @Test
    public void updateWithoutChangeIsRefusedAndTheFormStaysEditable() {
        MainActivity main = openProfile(loginAs(WORKER, WORKER_PW));
        // Sending the loaded values unchanged gets the no-change message. Both fields must stay
        // enabled so the user can still edit them.
        update(main, R.string.no_change_toast);
        assertTrue(main.findViewById(R.id.profile_phone).isEnabled());
        assertTrue(main.findViewById(R.id.profile_visa_exp_date).isEnabled());
    }
}
