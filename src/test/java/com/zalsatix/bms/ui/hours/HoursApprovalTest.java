/*
 * Runs the hours-approval screen end to end against the AppTest server, from a closed timesheet
 * split across two job codes to the manager's approve, reject and filter actions. workerAllocates
 * logs in as the worker and allocates 4 h to JC-100 and 3 h to JC-200 on the allocation screen;
 * openAsManager then wipes that login and logs the manager in as on a fresh install. The helpers
 * click views and dialogs through Robolectric and treat a hidden progress indicator as the sign
 * that a load has finished. Holding the monitor of server.store stalls the server's answers, so a
 * test can act while a request is still in flight.
 */
package com.zalsatix.bms.ui.hours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.zalsatix.bms.AppTest;
import com.zalsatix.bms.LoadingActivity;
import com.zalsatix.bms.R;
import com.zalsatix.bms.UserData;
import com.zalsatix.bms.ui.voucher.VoucherAllocationActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class HoursApprovalTest extends AppTest {
    /** No saved login from an earlier test, none left for a later one: UserData keeps the credentials in statics too. */
    @Before
    @After
    public void noSavedLogin() {
        UserData.writeUserProfile(RuntimeEnvironment.getApplication().getFilesDir().toString(), "", "", "");
    }

    @Test
    public void approverApprovesAndRejectsTheWorkersAllocations() {
        workerAllocates();
        HoursApprovalActivity a = openAsManager();
        // The two records are the worker's allocations, and the pending total is their sum: 4 h +
        // 3 h = 7.00 h.
        assertEquals(2, records(a).size());
        assertTrue(text(a, R.id.hrs_summary_pending).startsWith("Pending 7.00h · 2 records"));

        check(a, "JC-100");
        a.findViewById(R.id.hrs_btn_approve).performClick();
        // Approve first asks for confirmation, and the positive button sends the request for the
        // checked rows.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(resultAndReload(a).startsWith("1 record(s) approved."));
        // After the reload the approved row has left the pending list, so only JC-200 is left.
        assertEquals(1, records(a).size());

        check(a, "JC-200");
        a.findViewById(R.id.hrs_btn_reject).performClick();
        // Idling lets the reject dialog show, so its comment field exists before text is typed
        // into it.
        idle();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.wf_comment_input)).setText("Wrong job code");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(resultAndReload(a).startsWith("1 record(s) rejected."));
        assertEquals(0, records(a).size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hrs_empty_note).getVisibility());

        // This filter shows what this approver has handled, so both rows come back, each with its
        // outcome.
        pick(a, R.id.hrs_filter_state, a.getString(R.string.hrs_state_done_by_me));
        List<View> done = records(a);
        assertEquals(2, done.size());
        assertEquals("Rejected", text(row(done, "JC-200"), R.id.hrs_row_state));
        // The reject reason typed above is shown in the row's note.
        assertTrue(text(row(done, "JC-200"), R.id.hrs_row_note).contains("Wrong job code"));
        assertEquals("Approved", text(row(done, "JC-100"), R.id.hrs_row_state));
    }

    @Test
    public void rejectNeedsAReason() {
        workerAllocates();
        HoursApprovalActivity a = openAsManager();
        check(a, "JC-100");
        a.findViewById(R.id.hrs_btn_reject).performClick();
        idle(); // the dialog's own OK handler is set once it shows
        Dialog d = ShadowDialog.getLatestDialog();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // With an empty comment the dialog stays open and shows the error on the comment layout.
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.hrs_reject_reason_required),
                String.valueOf(((TextInputLayout) d.findViewById(R.id.wf_comment_layout)).getError()));
        // pendingRows reads the server store directly, so this proves nothing reached the server.
        assertEquals(2, pendingRows());
    }

    @Test
    public void aRowAlreadyHandledIsSkipped() {
        workerAllocates();
        HoursApprovalActivity first = openAsManager();
        // This second screen uses the same login and loads before the approval below, so it still
        // lists JC-100 after that row is approved.
        HoursApprovalActivity stale = open();
        check(first, "JC-100");
        first.findViewById(R.id.hrs_btn_approve).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        resultAndReload(first);

        check(stale, "JC-100");
        stale.findViewById(R.id.hrs_btn_approve).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The server does not approve the row a second time; it reports it as skipped. After the
        // reload only JC-200 is left on the stale screen.
        assertEquals("0 record(s) approved.\n1 record(s) skipped.", resultAndReload(stale));
        assertEquals(1, records(stale).size());
    }

    @Test
    public void jobCodeFilterNarrowsTheList() {
        workerAllocates();
        HoursApprovalActivity a = openAsManager();
        // The chip then shows the picked code, and the pending summary counts only the 3 h row.
        pick(a, R.id.hrs_filter_jobcode, "JC-200");
        assertEquals("JC-200", text(a, R.id.hrs_filter_jobcode));
        assertEquals(1, records(a).size());
        assertTrue(text(records(a).get(0), R.id.hrs_row_sub).contains("JC-200"));
        assertTrue(text(a, R.id.hrs_summary_pending).startsWith("Pending 3.00h · 1 records"));
    }

    @Test
    public void filterPickedWhileTheNextPageLoadsReplacesTheList() throws Exception {
        workerAllocates();
        // Each copy is a deep copy made through toString with a fresh id. That gives 101 JC-100
        // rows plus JC-200, so the pending list needs more than one page.
        synchronized (server.store) { // 100 more JC-100 records: the list takes two pages
            JSONObject jc100 = null;
            for (JSONObject r : server.store.hours.values()) if ("JC-100".equals(r.optString("code"))) jc100 = r;
            for (int i = 0; i < 100; i++) {
                int id = server.store.nextId();
                server.store.hours.put(id, new JSONObject(jc100.toString()).put("id", id));
            }
        }
        HoursApprovalActivity a = openAsManager();
        synchronized (server.store) { // the next page waits at the server while the filter is picked
            records(a);
            ((RecyclerView) a.findViewById(R.id.hrs_list)).scrollBy(0, 100000);
            a.findViewById(R.id.hrs_filter_jobcode).performClick();
            idle();
            clickOption(ShadowDialog.getLatestDialog(), "JC-200");
        }
        waitUntil("filtered", () -> a.findViewById(R.id.hrs_progress).getVisibility() != View.VISIBLE);
        assertEquals(1, records(a).size());
        assertTrue(text(a, R.id.hrs_summary_pending).startsWith("Pending 3.00h · 1 records"));
    }

    @Test
    public void restartsFromLoadingOnlyWithoutALoggedInUser() {
        // Without a login the screen finishes at once and starts LoadingActivity instead.
        HoursApprovalActivity lost = Robolectric.buildActivity(HoursApprovalActivity.class).setup().get();
        assertTrue(lost.isFinishing());
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(lost).getNextStartedActivity().getComponent().getClassName());

        loginAs(MANAGER, MANAGER_PW);
        HoursApprovalActivity kept = open();
        assertFalse(kept.isFinishing());
        assertNotNull(kept.findViewById(R.id.hrs_list));
    }

    // ---- helpers ----

    /** The worker's closed 8 h timesheet (fixture), allocated on the allocation screen: JC-100 4 h, JC-200 3 h. */
    private void workerAllocates() {
        // The closed timesheet goes straight into the server store under its lock. Its 9 h worked
        // minus a 1 h break gives the 8 h of accounting_work_time that the voucher below
        // allocates.
        synchronized (server.store) {
            try {
                server.store.timesheets.put(900, new JSONObject().put("id", 900).put("user_id", 11).put("project_id", 1)
                        .put("status", 0).put("shift_type", 1).put("category", 0).put("incomplete", 0).put("zone", "Z")
                        .put("start_ms", 1714978800000L).put("end_ms", 1715011200000L).put("punch_date", "2024-05-06")
                        .put("actual_start_time", "07:00:00").put("punch_out_date", "2024-05-06").put("actual_end_time", "16:00:00")
                        .put("regulated_start_time", "07:00:00").put("regulated_end_time", "16:00:00")
                        .put("total_work_time", 9.0).put("accounting_work_time", 8.0).put("total_break_time", 1.0));
            } catch (Exception e) {
                // JSONObject.put declares a checked JSONException, so it is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
        loginAs(WORKER, WORKER_PW);
        // As TimesheetFragment.openAllocation starts it for the day's timesheet.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoucherAllocationActivity.class)
                .putExtra("voucher", "{\"timesheet_id\":\"900\",\"punch_date\":\"2024-05-06\",\"accounting_work_time\":8.0,"
                        + "\"proj_us_num\":\"P-1001\",\"proj_name\":\"Harbour Tower\"}")
                .putExtra("jobCodes", "[]");
        // The committed-allocations answer replaces the rows: the server is held until the total is blanked, so its
        // re-render tells when that answer has come.
        VoucherAllocationActivity va;
        TextView allocated;
        synchronized (server.store) {
            // The activity is built under the lock, so the allocations request cannot answer
            // before the total is blanked.
            va = Robolectric.buildActivity(VoucherAllocationActivity.class, intent).setup().get();
            allocated = va.findViewById(R.id.va_allocated);
            allocated.setText("");
        }
        waitUntil("allocations loaded", () -> allocated.getText().length() > 0);
        addRow(va, "JC-100", "4");
        addRow(va, "JC-200", "3");
        // Submit shows a confirmation. Once it is accepted, the server's answer replaces that
        // dialog, and closing the answer finishes the screen.
        va.findViewById(R.id.va_submit_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil("allocation saved", () -> ShadowDialog.getLatestDialog() != confirm);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(va.isFinishing());
    }

    private void addRow(VoucherAllocationActivity va, String code, String hours) {
        // Until the job codes have loaded, the add button brings up some other dialog. That dialog
        // is dismissed and the click retried until the bottom-sheet list appears.
        waitUntil("job codes", () -> {
            va.findViewById(R.id.va_add_row).performClick();
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof BottomSheetDialog) return true;
            d.dismiss();
            return false;
        });
        clickOption(ShadowDialog.getLatestDialog(), code);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hours_value)).setText(hours);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
    }

    /** The manager on a phone of their own: a fresh install, logged in through the login screen. */
    private HoursApprovalActivity openAsManager() {
        try {
            // The saved profile, default preferences and UserData's static subscribers and
            // authentication flag are all reset. The manager's login then starts from nothing left
            // by the worker.
            noSavedLogin();
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
            setStatic(UserData.class, "subscribers", new ArrayList<>());
            setStatic(UserData.class, "isAuthenticated", false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Forgetting the worker's dialogs keeps getLatestDialog on the manager's screens.
        ShadowDialog.reset();
        // Drop what the worker's screens started: the manager's login follows its own.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        loginAs(MANAGER, MANAGER_PW);
        return open();
    }

    /** Started by an intent, as the host starts it. */
    private HoursApprovalActivity open() {
        HoursApprovalActivity a = Robolectric.buildActivity(HoursApprovalActivity.class).setup().get();
        // The screen is returned only once its first load has finished.
        waitUntil("to-do loaded", () -> a.findViewById(R.id.hrs_progress).getVisibility() != View.VISIBLE);
        return a;
    }

    /** Waits for the result dialog of an action, closes it and waits for the reload; returns its message. */
    private String resultAndReload(HoursApprovalActivity a) {
        // There are two waits: one for the action's request and its result dialog, and one for the
        // list reload that follows closing that dialog.
        waitUntil("result", () -> a.findViewById(R.id.hrs_progress).getVisibility() != View.VISIBLE);
        Dialog d = ShadowDialog.getLatestDialog();
        String msg = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil("reload", () -> a.findViewById(R.id.hrs_progress).getVisibility() != View.VISIBLE);
        return msg;
    }

    private static void pick(Activity a, int chip, String option) {
        a.findViewById(chip).performClick();
        // Idling shows the options sheet before an option is looked up in it.
        idle();
        clickOption(ShadowDialog.getLatestDialog(), option);
        waitUntil("filtered", () -> a.findViewById(R.id.hrs_progress).getVisibility() != View.VISIBLE);
    }

    private static void clickOption(Dialog sheet, String title) {
        LinearLayout options = sheet.findViewById(R.id.sheet_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            // The first option whose title matches exactly is clicked; if none matches, the
            // assertion fails.
            if (title.equals(text(row, R.id.option_title))) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + title);
    }

    private static List<View> records(Activity a) {
        RecyclerView list = a.findViewById(R.id.hrs_list);
        // A fixed 1080 x 5000 measure and layout makes the RecyclerView bind its visible children.
        // Only children with a row checkbox count as records.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.hrs_row_check) != null) out.add(list.getChildAt(i));
        }
        return out;
    }

    private static View row(List<View> rows, String code) {
        // This returns the first row whose sub-line contains the code.
        for (View r : rows) if (text(r, R.id.hrs_row_sub).contains(code)) return r;
        throw new AssertionError("no row " + code);
    }

    private static void check(Activity a, String code) {
        // Clicking a row selects it for the next bulk approve or reject.
        row(records(a), code).performClick();
    }

    private int pendingRows() {
        int n = 0;
        synchronized (server.store) {
            // Records are counted in the server store by their state field, not on the screen.
            for (JSONObject r : server.store.hours.values()) if ("PENDING".equals(r.optString("state"))) n++;
        }
        return n;
    }

    private static void idle() {
        // This runs every task queued on the main looper, so posted UI work takes effect before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
