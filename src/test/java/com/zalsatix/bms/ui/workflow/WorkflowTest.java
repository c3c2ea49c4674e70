/*
 * Runs the workflow screens against the AppTest server: the paged request list and its segments,
 * filing a request through the submit form with a picked document, and the detail screen's
 * approve, reject and revoke actions. Activities are chained through next(), and waitUntil polls
 * for results that arrive from the server. The nested PickedFiles provider answers the file
 * picker, so an attachment is uploaded and later downloaded from the server. Steps done as another
 * user go either through switchUser, which logs out and logs in again on the login screen, or
 * through plain HTTP calls in approveOnManagersPhone, so the current user's screens stay open.
 */
package com.zalsatix.bms.ui.workflow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.zalsatix.bms.AppTest;
import com.zalsatix.bms.LoadingActivity;
import com.zalsatix.bms.LoginActivity;
import com.zalsatix.bms.MainActivity;
import com.zalsatix.bms.R;
import com.zalsatix.bms.UserData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The workflow list, a new request with an attachment, and the detail screen's actions. */
public class WorkflowTest extends AppTest {
    /**
     * attach registers PickedFiles under this authority and builds the picked content URI from it.
     */
    static final String FILES = "com.zalsatix.bms.test.files";
    /**
     * These bytes are served for every picked file. The manager test downloads the attachment and
     * expects them back unchanged.
     */
    static final byte[] PDF = "%PDF-1.4 sick note".getBytes(StandardCharsets.UTF_8);

    /** The device's documents app as ACTION_GET_CONTENT reaches it: names, types and serves one picked file. */
    public static class PickedFiles extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Each query answers one row: the display name is the URI's last path segment and the size
         * is the length of PDF. attach("sick-note.pdf") therefore shows that name. All writes do
         * nothing.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{uri.getLastPathSegment(), PDF.length});
            return c;
        }
        @Override public String getType(Uri uri) { return "application/pdf"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void listShowsBucketsPagedBy20() {
        MainActivity main = loginAs(WORKER, WORKER_PW);
        WorkflowListActivity list = openList(main);
        RecyclerView rows = list.findViewById(R.id.wf_list);
        waitUntil("empty to-do", () -> list.findViewById(R.id.wf_empty_note).getVisibility() == View.VISIBLE);
        // Twenty-one requests are one more than the page size of 20, so "mine" needs a second
        // page.
        fileOvertime(main, 21);
        list.findViewById(R.id.wf_seg_mine).performClick();
        waitUntil("first page", () -> rows.getAdapter().getItemCount() == 20 && rows.getChildCount() > 0);
        rows.scrollBy(0, 100000);
        // Switching segment before the second page answers checks that the late page does not land
        // in the to-do view, which must stay empty.
        list.findViewById(R.id.wf_seg_todo).performClick(); // while the second page is on its way
        waitUntil("to-do again", () -> rows.getAdapter().getItemCount() == 0
                && list.findViewById(R.id.wf_empty_note).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.wf_seg_mine).performClick();
        waitUntil("first page again", () -> rows.getAdapter().getItemCount() == 20 && rows.getChildCount() > 0);
        rows.scrollBy(0, 100000);
        // The second page brings the count to 21.
        waitUntil("second page", () -> rows.getAdapter().getItemCount() == 21);
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        View first = rows.getLayoutManager().findViewByPosition(0);
        assertTrue(shown(first));
        assertEquals("In progress", ((TextView) first.findViewById(R.id.wf_row_status)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.wf_row_flow)).getText().toString().startsWith("Overtime claim · WF-"));
        first.performClick();
        WorkflowDetailActivity detail = next(list, WorkflowDetailActivity.class);
        // The 2.5 h comes from the 17:00 to 19:30 times in overtime. Dates cycle through i % 9, so
        // 2026-03-03 was filed for i = 2, 11 and 20.
        waitUntil("detail", () -> text(detail, R.id.wf_detail_title).startsWith("Wendy Worker: overtime on 2026-03-03 (2.5 h)"));

        // The admin's cc view shows a full first page of 20 of the worker's requests, but nothing
        // waits in the admin's to-do.
        MainActivity admin = switchUser(main, ADMIN, ADMIN_PW);
        WorkflowListActivity cc = Robolectric.buildActivity(WorkflowListActivity.class,
                new Intent(admin, WorkflowListActivity.class).putExtra("kind", "cc")).setup().get();
        RecyclerView ccRows = cc.findViewById(R.id.wf_list);
        waitUntil("cc page", () -> ccRows.getAdapter().getItemCount() == 20);
        cc.findViewById(R.id.wf_seg_todo).performClick();
        waitUntil("admin's empty to-do", () -> ccRows.getAdapter().getItemCount() == 0
                && cc.findViewById(R.id.wf_empty_note).getVisibility() == View.VISIBLE);
    }

    @Test
    public void workerFilesLeaveRequestWithAttachment() {
        MainActivity main = loginAs(WORKER, WORKER_PW);
        WorkflowDetailActivity detail = fileLeave(main);
        assertTrue(text(detail, R.id.wf_detail_title).startsWith("Wendy Worker: Sick leave"));
        assertEquals("In progress", text(detail, R.id.wf_detail_status));
        // On the applicant's own request, revoke is offered and approve is not; the single
        // approval node is shown.
        assertTrue(shown(detail.findViewById(R.id.wf_form_container)) && shown(detail.findViewById(R.id.wf_btn_revoke)));
        LinearLayout node = detail.findViewById(R.id.wf_nodes_container);
        assertEquals("Line manager", ((TextView) node.findViewById(R.id.wf_node_name)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.wf_btn_revoke).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.wf_btn_approve).getVisibility());
    }

    @Test
    public void managerOpensAttachmentAndApprovesFromToDo() throws Exception {
        WorkflowDetailActivity detail = managerOpensFiledRequest();
        LinearLayout files = field(detail, "Supporting documents").findViewById(R.id.wf_attachment_list);
        while (shadowOf(detail).getNextStartedActivity() != null) ; // the screens started before
        files.getChildAt(0).performClick();
        waitUntil("viewer started", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer's data is a URL on the server; reading it back proves the upload and download
        // kept the bytes.
        try (InputStream in = new URL(view.getData().toString()).openStream()) {
            assertArrayEquals(PDF, in.readAllBytes());
        }

        detail.findViewById(R.id.wf_btn_approve).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        confirmUntilStatus(detail, ask, "Approved");
        // Once the request is approved, the detail screen hides its whole action bar.
        assertEquals(View.GONE, detail.findViewById(R.id.wf_action_bar).getVisibility());

        WorkflowListActivity list = openList(detail);
        // The approved request leaves the manager's to-do and appears as the single row under
        // "done".
        list.findViewById(R.id.wf_seg_done).performClick();
        RecyclerView rows = list.findViewById(R.id.wf_list);
        waitUntil("done row", () -> rows.getChildCount() == 1);
        assertEquals("Approved", ((TextView) rows.getChildAt(0).findViewById(R.id.wf_row_status)).getText().toString());
    }

    @Test
    public void rejectNeedsTheComment() {
        WorkflowDetailActivity detail = managerOpensFiledRequest();
        detail.findViewById(R.id.wf_btn_reject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no comment the dialog stays open and the layout shows the required-comment error.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ask.isShowing());
        assertEquals("A comment is required to reject.",
                ((TextInputLayout) ask.findViewById(R.id.wf_comment_layout)).getError().toString());

        ((EditText) ask.findViewById(R.id.wf_comment_input)).setText("No cover that week");
        confirmUntilStatus(detail, ask, "Rejected");
        View rejected = ((ViewGroup) detail.findViewById(R.id.wf_timeline_container)).getChildAt(1); // newest first, after FINISH
        assertEquals("Mark Manager · rejected", ((TextView) rejected.findViewById(R.id.wf_tl_action)).getText().toString());
        assertEquals("No cover that week", ((TextView) rejected.findViewById(R.id.wf_tl_comment)).getText().toString());
    }

    @Test
    public void applicantRevokes() {
        WorkflowDetailActivity detail = fileLeave(loginAs(WORKER, WORKER_PW));
        detail.findViewById(R.id.wf_btn_revoke).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        confirmUntilStatus(detail, ask, "Revoked");
        assertEquals(View.GONE, detail.findViewById(R.id.wf_action_bar).getVisibility());
    }

    @Test
    public void revokeAfterApprovalIsRefusedAndRefreshes() throws Exception {
        WorkflowDetailActivity detail = fileLeave(loginAs(WORKER, WORKER_PW));
        // The approval happens over plain HTTP, so the worker's screen still shows the request as
        // in progress.
        approveOnManagersPhone();
        detail.findViewById(R.id.wf_btn_revoke).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The server refuses the revoke, and the screen reloads to the real status, where revoke
        // is no longer offered.
        waitUntil("refreshed", () -> text(detail, R.id.wf_detail_status).equals("Approved"));
        assertEquals(View.GONE, detail.findViewById(R.id.wf_btn_revoke).getVisibility());
    }

    @Test
    public void formChecksRequiredAndRange() {
        MainActivity main = loginAs(WORKER, WORKER_PW);
        // Template 1 is the overtime form. A value of 5 breaks its maximum of 3, and Date is left
        // empty.
        WorkflowSubmitActivity submit = openSubmit(main, 1);
        ((TextInputLayout) field(submit, "Meal breaks taken")).getEditText().setText("5");
        submit.findViewById(R.id.wf_btn_submit).performClick();
        // A tappable field's error text sits in the second child of the field's parent.
        assertEquals("Required", ((TextView) ((ViewGroup) field(submit, "Date").getParent()).getChildAt(1)).getText().toString());
        assertEquals("Must be at most 3", ((TextInputLayout) field(submit, "Meal breaks taken")).getError().toString());
        assertEquals("Please correct the highlighted fields.", dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // Corrected, with the time, choice and computed fields, the request goes through.
        assertEquals("Harbour Tower", ((TextView) field(submit, "Project").findViewById(R.id.wf_field_value)).getText().toString());
        field(submit, "Date").performClick();
        confirmPicker(submit, "WF_DATE_work_date");
        field(submit, "Start").performClick();
        // The shift crosses midnight: 22:30 to 24:00 is 1.5 h and 00:00 to 01:15 is 1.25 h, so
        // Hours computes 2.75.
        pickTime(submit, "WF_TIME_start", 22, 30);
        field(submit, "End").performClick();
        pickTime(submit, "WF_TIME_end", 1, 15);
        assertEquals("2.75", ((TextView) field(submit, "Hours").findViewById(R.id.wf_field_value)).getText().toString());
        field(submit, "Work done").performClick();
        // This is a multi-choice list: items 0 and 2 are ticked, then the positive button confirms
        // them, giving "Concrete, Electrical".
        chooseItem(0);
        chooseItem(2);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ((TextInputLayout) field(submit, "Meal breaks taken")).getEditText().setText("2");
        WorkflowDetailActivity detail = submitAndOpen(submit);
        assertTrue(text(detail, R.id.wf_detail_title).endsWith("(2.75 h)"));
        assertEquals("Concrete, Electrical", ((TextView) field(detail, "Work done").findViewById(R.id.wf_field_value)).getText().toString());
    }

    // ---- helpers ----

    /** Files a sick-leave request with an attachment as the user does: list, new, form, pick a file, submit. */
    static WorkflowDetailActivity fileLeave(MainActivity main) {
        WorkflowSubmitActivity submit = openSubmit(main, 0);
        // Template 0 is the leave form. Item 1 of the leave type list gives the sick-leave title
        // that the tests check, and both days take today's date.
        field(submit, "Leave type").performClick();
        chooseItem(1);
        field(submit, "First day").performClick();
        confirmPicker(submit, "WF_DATE_start_date");
        field(submit, "Last day").performClick();
        confirmPicker(submit, "WF_DATE_end_date");
        ((TextInputLayout) field(submit, "Reason")).getEditText().setText("Flu");
        attach(submit, "sick-note.pdf");
        return submitAndOpen(submit);
    }

    /** Confirms the open dialog, closes the answer's dialog and waits until the detail screen shows the status. */
    static void confirmUntilStatus(WorkflowDetailActivity detail, Dialog ask, String status) {
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The server's answer replaces the confirmation dialog; closing it lets the screen reload
        // and show the new status.
        waitUntil("answer", () -> ShadowDialog.getLatestDialog() != ask);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(status, () -> text(detail, R.id.wf_detail_status).equals(status));
    }

    /** Submit, confirm, and follow the success dialog to the new request's detail screen. */
    static WorkflowDetailActivity submitAndOpen(WorkflowSubmitActivity submit) {
        // The form and submit button must be on screen, not just present in the layout.
        assertTrue(shown(submit.findViewById(R.id.wf_form_container)) && shown(submit.findViewById(R.id.wf_btn_submit)));
        submit.findViewById(R.id.wf_btn_submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil("success dialog", () -> ShadowDialog.getLatestDialog() != confirm);
        // Success reports the new request's serial number; closing the dialog opens its detail
        // screen.
        assertTrue(dialogMessage().startsWith("Submitted. Serial number: WF-"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        WorkflowDetailActivity detail = next(submit, WorkflowDetailActivity.class);
        waitUntil("detail", () -> !text(detail, R.id.wf_detail_title).isEmpty());
        return detail;
    }

    /** Files overtime claims through the app's workflow client (dates 2026-03-01 to -09 in turn). */
    static void fileOvertime(Activity a, int count) {
        // The counter is a one-element array so the anonymous callback can update it. Any error
        // fails the test at once.
        int[] filed = {0};
        for (int i = 0; i < count; i++) {
            // Dates cycle through March 1 to 9 by i % 9: i = 9 files 2026-03-01 again.
            WorkflowApi.submit(a, "overtime", overtime("2026-03-0" + (1 + i % 9), 2), new WorkflowApi.Callback() {
                @Override public void onSuccess(JSONObject detail) { filed[0]++; }
                @Override public void onError(int status, String msg, JSONObject detail) { throw new AssertionError(status + msg); }
            });
        }
        waitUntil(count + " requests filed", () -> filed[0] == count);
    }

    /** The worker files a request; the manager logs in and opens it from the to-do list. */
    WorkflowDetailActivity managerOpensFiledRequest() {
        MainActivity main = loginAs(WORKER, WORKER_PW);
        fileLeave(main);
        WorkflowListActivity list = openList(switchUser(main, MANAGER, MANAGER_PW));
        RecyclerView rows = list.findViewById(R.id.wf_list);
        // Only the one request just filed waits in the manager's to-do.
        waitUntil("to-do row", () -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        WorkflowDetailActivity detail = next(list, WorkflowDetailActivity.class);
        waitUntil("approve button", () -> detail.findViewById(R.id.wf_btn_approve).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Logs out as the app does (saved account cleared), then logs in as another user through the login screen. */
    static MainActivity switchUser(MainActivity main, String email, String password) {
        // The app's own logout clears the saved account, so LoadingActivity then leads to the
        // login screen.
        UserData.tryLogout(main, false);
        while (shadowOf(main).getNextStartedActivity() != null) ; // drops the screens started so far
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        LoginActivity login = next(loading, LoginActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_btn).performClick();
        return next(next(login, LoadingActivity.class), MainActivity.class); // the disclaimer was accepted before
    }

    /** The manager approves every to-do task from another device. */
    void approveOnManagersPhone() throws Exception {
        // Logs in as the manager over plain HTTP and takes the session token from data.token,
        // while the worker's screens stay open.
        String token = new JSONObject(http("POST", "login", "", "email=" + MANAGER + "&password=" + MANAGER_PW + "&manually=1"))
                .getJSONObject("data").getString("token");
        JSONArray todo = new JSONObject(http("GET", "wf/todo", token, null)).getJSONObject("tasks").getJSONArray("rows");
        for (int i = 0; i < todo.length(); i++) {
            // Every row in the manager's to-do is approved with an empty JSON body.
            http("PUT", "wf/task/" + todo.getJSONObject(i).getInt("task_id") + "/approve", token, "{}");
        }
    }

    String http(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + path).openConnection();
        c.setRequestMethod(method);
        // The token header is sent on every call, empty for the login.
        c.setRequestProperty("token", token);
        if (body != null) {
            c.setDoOutput(true);
            // A body starting with "{" is sent as JSON; anything else is sent form-encoded, as the
            // login body is.
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // For an error status HttpURLConnection.getInputStream throws, so a failed call fails the
        // test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static WorkflowListActivity openList(Activity from) {
        return Robolectric.buildActivity(WorkflowListActivity.class, new Intent(from, WorkflowListActivity.class)).setup().get();
    }

    static WorkflowSubmitActivity openSubmit(MainActivity main, int template) {
        WorkflowListActivity list = openList(main);
        list.findViewById(R.id.wf_new_btn).performClick();
        WorkflowSubmitActivity submit = next(list, WorkflowSubmitActivity.class);
        ViewGroup templates = submit.findViewById(R.id.wf_template_list);
        // The two templates load from the server, and the index chooses between them.
        waitUntil("templates", () -> templates.getChildCount() == 2);
        templates.getChildAt(template).performClick();
        return submit;
    }

    static JSONObject overtime(String date, int mealBreaks) {
        try {
            // Each claim runs 17:00 to 19:30, that is 2.5 h, on project 1 with one task.
            return new JSONObject().put("project", 1).put("work_date", date).put("start", "17:00").put("end", "19:30")
                    .put("tasks", new JSONArray().put("Concrete")).put("meal_breaks", mealBreaks);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the view is laid out within the screen, where the user sees it. */
    static boolean shown(View v) {
        // getGlobalVisibleRect returns false when no part of the view is visible on screen.
        return v.getGlobalVisibleRect(new Rect());
    }

    /** The form block of the field with this label: its text input layout or its tappable row. */
    static View field(Activity a, String label) {
        LinearLayout form = a.findViewById(R.id.wf_form_container);
        for (int i = 0; i < form.getChildCount(); i++) {
            // Each form row is a ViewGroup whose first child is the field. Its label is a
            // TextInputLayout hint or the text of its wf_field_label.
            View content = ((ViewGroup) form.getChildAt(i)).getChildAt(0);
            CharSequence l = content instanceof TextInputLayout ? ((TextInputLayout) content).getHint()
                    : ((TextView) content.findViewById(R.id.wf_field_label)).getText();
            // The " *" that marks a required field is stripped, so "Date *" matches "Date".
            if (l != null && l.toString().replace(" *", "").equals(label)) return content;
        }
        throw new AssertionError("no field " + label);
    }

    /** Taps an item of the choice dialog shown last. */
    static void chooseItem(int index) {
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item is clicked by position without a view, and idling lets the dialog's listener
        // run.
        lv.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the date picker with its preselected day (today). */
    static void confirmPicker(FragmentActivity a, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found by the fragment tag the form gives it and confirmed with the day it
        // preselects.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        f.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the clock of the time picker and confirms it. */
    static void pickTime(FragmentActivity a, String tag, int hour, int minute) {
        shadowOf(Looper.getMainLooper()).idle();
        MaterialTimePicker p = (MaterialTimePicker) a.getSupportFragmentManager().findFragmentByTag(tag);
        // Hour and minute are set on the picker directly, then its OK button applies them to the
        // form.
        p.setHour(hour);
        p.setMinute(minute);
        p.getDialog().findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps "add" on the attachment field and answers the file picker with a picked document. */
    static void attach(WorkflowSubmitActivity a, String name) {
        Uri uri = Uri.parse("content://" + FILES + "/" + name);
        Robolectric.setupContentProvider(PickedFiles.class, FILES);
        // The shadow resolver serves the PDF bytes when the app opens this URI for upload.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(PDF));
        LinearLayout list = field(a, "Supporting documents").findViewById(R.id.wf_attachment_list);
        while (shadowOf(a).getNextStartedActivityForResult() != null) ; // e.g. the location permission request
        field(a, "Supporting documents").findViewById(R.id.wf_attachment_add).performClick();
        // Add must start a chooser that wraps ACTION_GET_CONTENT, and the picked URI is returned
        // as that chooser's result.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        // The attachment row appears once the upload has finished, named after the picked file.
        waitUntil("attachment uploaded", () -> list.getChildCount() == 1);
        assertEquals(name, ((TextView) list.getChildAt(0).findViewById(R.id.wf_attachment_name)).getText().toString());
    }
}

