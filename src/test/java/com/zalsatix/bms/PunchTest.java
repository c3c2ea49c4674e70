/*
 * Tests the Punch tab and its map. Location fixes are injected through Robolectric's shadow
 * LocationManager, and dialogs and bottom sheets are clicked through ShadowDialog. Each outcome is
 * checked on screen and, where it matters, in the test server's store. The helper atSite grants
 * location, logs in, waits for the project marker and feeds an in-range fix; other helpers punch
 * in for the day shift or seed and backdate an open timesheet. The tests cover range tracking,
 * punching in and out, switching project, location uploads and the manager's poll, geofence
 * transitions, the foreground service, permissions, logout and the refusals of the punch rules.
 * Store access holds the store's lock, as the server answers on other threads.
 */
package com.zalsatix.bms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.android.gms.location.Geofence;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalsatix.bms.ui.punch.PunchFragment;
import com.zalsatix.bms.ui.voucher.VoucherAllocationActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/** The Punch tab (PunchFragment) on the AMap stand-in, fixes set through Robolectric's LocationManager. */
public class PunchTest extends AppTest {
    /**
     * A fix here is in range of project 1. Moving 0.05° of latitude south, about 5.6 km, takes it
     * out of range, as the tests below show.
     */
    private static final double LAT = -33.8688, LON = 151.2093; // project 1, radius 2500 m
    /**
     * Each fix advances this by 2,100,000,000 ns, that is 2.1 s, so consecutive fixes carry
     * strictly increasing elapsed times just over 2 s apart.
     */
    private long fixNanos = SystemClock.elapsedRealtimeNanos();

    private static void grantLocation() {
        // Granting background location as well lets the login flow go straight on to locating
        // without a second permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** A fix from Android's LocationManager, 2 s after the previous one. */
    private void fix(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        fixNanos += 2_100_000_000L;
        l.setElapsedRealtimeNanos(fixNanos);
        shadowOf(lm).simulateLocation(l);
        // Idling the main looper runs the location callbacks before fix returns, so the caller can
        // check the screen right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AMap map(MainActivity main) {
        return ((MapView) main.findViewById(R.id.gaoDeMapView)).getMap();
    }

    private static void waitRange(MainActivity main, int label) {
        waitUntil("range label", () -> text(main, R.id.range_label).equals(main.getString(label)));
    }

    private static void waitDialog(String message) {
        // The message must match exactly on a showing AlertDialog. String.valueOf turns a missing
        // message into "null" instead of throwing inside the wait.
        waitUntil("dialog " + message, () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idling after the click runs the work the click posted, such as showing a sheet or a
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickSheet(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails at once if the click showed something other than the shift sheet.
        assertTrue(d instanceof BottomSheetDialog);
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject user(int id) {
        synchronized (server.store) {
            return server.store.users.get(id);
        }
    }

    private int workingStatus(int id) {
        synchronized (server.store) {
            // optInt gives 0 when the field is absent. The tests read 1 after a punch-in and 3
            // after a punch-out.
            return user(id).optInt("working_status");
        }
    }

    /** Logs in, waits for the project and an in-range fix. */
    private MainActivity atSite(String email, String pw) {
        grantLocation();
        MainActivity main = loginAs(email, pw);
        // The project must be drawn before the first fix. A fix that arrives before the project is
        // known leaves the range label empty (see fixBeforeProjectIsKnownChangesNothing).
        waitUntil("project marker", () -> map(main).getMapScreenMarkers().size() == 1);
        fix(LAT, LON);
        waitRange(main, R.string.location_in);
        return main;
    }

    /** Punch in for the day shift and dismiss the message. */
    private void punchIn(MainActivity main) {
        click(main, R.id.punch_btn);
        // The morning button of the shift sheet is the day shift.
        clickSheet(R.id.bottom_action_sheet_btn_morning);
        waitDialog(main.getString(R.string.punch_in_success_in_range));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** The server's open timesheet of the worker, as if punched in two hours ago. */
    private JSONObject backdateOpenTimesheet() throws Exception {
        synchronized (server.store) {
            JSONObject ts = server.store.openTimesheet(11);
            // put returns the same stored object, so the caller gets the live timesheet with
            // start_ms moved back 7,200,000 ms.
            return ts.put("start_ms", ts.getLong("start_ms") - 2 * 3600_000L);
        }
    }

    /** The worker already working from an earlier session, punched in two hours ago. */
    private void workingOnServer() throws Exception {
        synchronized (server.store) {
            // The seeded timesheet has no end time, and the user's working_status is set to 1, as
            // after a punch-in.
            int id = server.store.nextId();
            server.store.timesheets.put(id, new JSONObject().put("id", id).put("user_id", 11).put("project_id", 1)
                    .put("shift_type", 1).put("status", 3).put("start_ms", System.currentTimeMillis() - 2 * 3600_000L));
            user(11).put("working_status", 1);
        }
    }

    @Test
    public void projectMarkerZoneSelectorAndRangeFollowFixes() {
        grantLocation();
        MainActivity main = loginAs(WORKER, WORKER_PW);
        waitUntil("project marker", () -> map(main).getMapScreenMarkers().size() == 1);
        assertEquals("Harbour Tower", map(main).getMapScreenMarkers().get(0).getTitle());
        // The drawn circle's radius is 2480 m.
        assertEquals(2480, map(main).getCircles().get(0).getRadius(), 0.1);
        Spinner projects = main.findViewById(R.id.projectSpinner);
        // The worker sees two projects, the first selected at login.
        assertEquals(2, projects.getCount());
        assertEquals("P-1001  Harbour Tower", projects.getSelectedItem());
        assertEquals(main.getString(R.string.workStatus_offworking), text(main, R.id.icon_work_status2));
        fix(LAT, LON);
        waitRange(main, R.string.location_in);
        fix(LAT - 0.05, LON); // about 5.6 km south
        waitRange(main, R.string.location_out);
        assertTrue(main.findViewById(R.id.punch_btn).isEnabled());
    }

    @Test
    public void punchInWithShiftSheet() throws Exception {
        MainActivity main = atSite(WORKER, WORKER_PW);
        click(main, R.id.punch_btn);
        // The night button's label joins the shift name with the project's second start time.
        assertEquals(main.getString(R.string.NIGHT_SHIFT) + " 07:00 PM", // the project's start_time_2
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_action_sheet_btn_night)).getText().toString());
        clickSheet(R.id.bottom_action_sheet_btn_night);
        waitDialog(main.getString(R.string.punch_in_success_in_range));
        assertEquals(main.getString(R.string.workStatus_working), text(main, R.id.icon_work_status2));
        synchronized (server.store) {
            JSONObject ts = server.store.openTimesheet(11);
            // The night button gives shift_type 2; the seeded day-shift timesheet uses 1.
            assertEquals(2, ts.getInt("shift_type"));
            assertEquals(LAT, ts.getDouble("punch_in_latitude"), 1e-9);
            assertEquals(1, workingStatus(11));
            // The zone sent with the punch-in must be the device's default zone id.
            assertEquals(ZoneId.systemDefault().getId(), ts.getString("zone")); // the device's UTC offset was sent
        }
    }

    @Test
    public void punchOutThenTodaysAllocation() throws Exception {
        // Local time about 10:00, so two hours worked lie in today and outside the break windows.
        int offset = 10 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset < -12 ? offset + 24 : offset)));
        MainActivity main = atSite(WORKER, WORKER_PW);
        punchIn(main);
        // Backdating after the punch-in makes the punch-out see two worked hours, which the
        // voucher's accounting_work_time then shows as 2.0.
        int id = backdateOpenTimesheet().getInt("id");
        click(main, R.id.punch_out_btn);
        clickDialog(DialogInterface.BUTTON_POSITIVE); // confirm
        // The success message and the allocation hint arrive as one message joined by a newline.
        waitDialog(main.getString(R.string.punch_out_success_message) + "\n" + main.getString(R.string.punch_out_success_allocate_hint));
        assertEquals(main.getString(R.string.workStatus_offworking), text(main, R.id.icon_work_status2));
        assertEquals(3, workingStatus(11));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming the hint switches to the Timesheet tab and starts the allocation screen. The
        // voucher is passed to it as a JSON string extra.
        assertEquals(R.id.navigation_timesheet, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
        VoucherAllocationActivity alloc = next(main, VoucherAllocationActivity.class);
        JSONObject voucher = new JSONObject(alloc.getIntent().getStringExtra("voucher"));
        assertEquals(String.valueOf(id), voucher.getString("timesheet_id"));
        assertEquals(2.0, voucher.getDouble("accounting_work_time"), 0.05);
    }

    @Test
    public void switchProjectWithSelector() {
        MainActivity main = atSite(WORKER, WORKER_PW);
        Spinner projects = main.findViewById(R.id.projectSpinner);
        // Index 1 is the second project, P-1002.
        projects.setSelection(1);
        // Waits until every marker is project 2's, so markers left over from project 1 would keep
        // the wait going.
        waitUntil("project 2 drawn", () -> !map(main).getMapScreenMarkers().isEmpty() && map(main).getMapScreenMarkers()
                .stream().allMatch(m -> m.getTitle().equals("Riverside Depot")));
        synchronized (server.store) {
            assertEquals(2, user(11).optInt("project_id"));
        }
        assertEquals(2, UserData.getProject());
        assertEquals("P-1002  Riverside Depot", projects.getSelectedItem());
        fix(LAT, LON);
        // The same coordinates are out of range of project 2.
        waitRange(main, R.string.location_out);
    }

    @Test
    public void uploadsEveryTenthFixAndManagerPollsSubordinates() {
        // atSite sends fix 1. The loop then sends fixes 2 to 10, each 1e-4° (about 11 m) further
        // north, all still in range.
        MainActivity main = atSite(MANAGER, MANAGER_PW); // fix 1
        long threads = volleyThreads();
        for (int i = 2; i <= 10; i++) fix(LAT + i * 1e-4, LON);
        waitUntil("upload", () -> user(12).has("latest_latitude"));
        // The tenth fix's latitude is the one stored for the manager, user 12.
        assertEquals(LAT + 10 * 1e-4, user(12).optDouble("latest_latitude"), 1e-9);
        // The poll runs whenever the Punch tab is shown, then every 30 s.
        int before = server.calls("GET subordinates");
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_timesheet);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_punch);
        // Leaving the Punch tab and showing it again is what starts a new subordinates poll.
        waitUntil("subordinates polled", () -> server.calls("GET subordinates") > before);
        assertEquals(threads, volleyThreads()); // uploads and polls on the app's one queue
    }

    @Test
    public void stillWorkingAtManualLoginIsPunchedOut() throws Exception {
        workingOnServer();
        MainActivity main = atSite(WORKER, WORKER_PW);
        // Logging in while the server shows the worker as working leads the app to punch out on
        // its own. The status becomes 3 and no open timesheet remains.
        waitUntil("punched out", () -> workingStatus(11) == 3);
        waitUntil("off work shown", () -> text(main, R.id.icon_work_status2).equals(main.getString(R.string.workStatus_offworking)));
        synchronized (server.store) {
            assertEquals(null, server.store.openTimesheet(11));
        }
    }

    @Test
    public void administratorGetsOverviewWithoutPunchButtons() {
        grantLocation();
        MainActivity main = loginAs(ADMIN, ADMIN_PW);
        // An administrator gets the overview label, hidden punch buttons and a camera zoomed out
        // to 3.2.
        waitUntil("overview", () -> text(main, R.id.range_label).equals("Administrator role: Overview Mode"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.punch_btn).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.punch_out_btn).getVisibility());
        assertEquals(3.2f, map(main).getCameraPosition().zoom, 0.01);
    }

    @Test
    public void deniedLocationLeadsToSettings() {
        MainActivity main = loginAs(WORKER, WORKER_PW);
        // Without a grant, the login's first permission request asks for fine location.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // Denying it leads to a dialog whose positive button opens this app's details page in the
        // system settings.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitDialog(main.getString(R.string.background_permission_request_message));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }

    @Test
    public void grantedAtPromptAsksBackgroundAndStartsLocating() {
        MainActivity main = loginAs(WORKER, WORKER_PW);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The grant is made before the result is delivered, so the app's permission checks see it
        // as held.
        grantLocation();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // Once fine location is granted, the app goes on to ask for background location.
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        waitUntil("project marker", () -> map(main).getMapScreenMarkers().size() == 1);
        fix(LAT, LON);
        waitRange(main, R.string.location_in);
    }

    @Test
    public void geofenceExitStopsAndEnterStartsLocationUpdates() {
        MainActivity main = atSite(WORKER, WORKER_PW);
        // An exit transition stops location updates, so the far fix below leaves the label at in
        // range.
        geofence(Geofence.GEOFENCE_TRANSITION_EXIT);
        assertEquals("Locating stopped!", ShadowToast.getTextOfLatestToast());
        fix(LAT - 0.05, LON);
        assertEquals(main.getString(R.string.location_in), text(main, R.id.range_label));
        geofence(Geofence.GEOFENCE_TRANSITION_ENTER);
        // After an enter transition updates resume, and the same far fix now turns the label to
        // out of range.
        fix(LAT - 0.05, LON);
        waitRange(main, R.string.location_out);
    }

    @Test
    public void locatingStopsAfterTheTabIsShownAgain() {
        MainActivity main = atSite(WORKER, WORKER_PW);
        // The same geofence checks must hold after the Punch tab has been hidden and shown again.
        openTab(main, R.id.navigation_timesheet, R.id.cal_grid);
        openTab(main, R.id.navigation_punch, R.id.range_label);
        waitRange(main, R.string.location_in);
        geofence(Geofence.GEOFENCE_TRANSITION_EXIT);
        fix(LAT - 0.05, LON);
        assertEquals(main.getString(R.string.location_in), text(main, R.id.range_label));
        geofence(Geofence.GEOFENCE_TRANSITION_ENTER);
        fix(LAT - 0.05, LON);
        waitRange(main, R.string.location_out);
    }

    private static void geofence(int transition) {
        // Builds the broadcast a geofence transition delivers, with the given transition and an
        // empty geofence list, and sends it straight to GeofenceBroadcastReceiver.
        Intent event = new Intent(RuntimeEnvironment.getApplication(), GeofenceBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<byte[]>());
        RuntimeEnvironment.getApplication().sendBroadcast(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenBindsForegroundBackService() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The private field holds the service once the screen has bound it, so a non-null value
        // shows the binding took place.
        Field bound = MainActivity.class.getDeclaredField("boundBackService");
        bound.setAccessible(true);
        BackService service = (BackService) bound.get(screen.get());
        assertNotNull(service);
        // The service must have gone to the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        screen.pause().stop().destroy();
        // Destroying the screen must unbind its one service connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void foregroundNotificationHasItsChannelOnApi26() {
        int sdk = Build.VERSION.SDK_INT;
        // Forcing the SDK level to 26 makes the service take its notification-channel path. The
        // finally block restores the real level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        try {
            BackService service = Robolectric.buildService(BackService.class).create().get();
            assertEquals("Location channel id", shadowOf(service).getLastForegroundNotification().getChannelId());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void logoutPunchesOutFirst() {
        MainActivity main = atSite(WORKER, WORKER_PW);
        punchIn(main);
        click(main, R.id.logout_btn);
        // Confirming logout punches the worker out (status 3) before LoadingActivity goes on to
        // the login screen.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        LoadingActivity loading = next(main, LoadingActivity.class);
        assertEquals(3, workingStatus(11));
        next(loading, LoginActivity.class);
    }

    // Rules the punch jobs rest on

    @Test
    public void punchInRefusedOutOfRangeAndWhileWorking() {
        MainActivity main = atSite(WORKER, WORKER_PW);
        // Out of range, a punch-in is refused and the status stays off duty.
        fix(LAT - 0.05, LON);
        waitRange(main, R.string.location_out);
        click(main, R.id.punch_btn);
        clickSheet(R.id.bottom_action_sheet_btn_morning);
        waitDialog(main.getString(R.string.punch_in_range_err));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, workingStatus(11));
        fix(LAT, LON);
        waitRange(main, R.string.location_in);
        punchIn(main);
        // A second punch-in while working is refused with its own message.
        click(main, R.id.punch_btn);
        clickSheet(R.id.bottom_action_sheet_btn_morning);
        waitDialog(main.getString(R.string.punch_in_redundunt_err));
    }

    @Test
    public void punchOutWhileOffDutyIsRefused() {
        MainActivity main = atSite(WORKER, WORKER_PW);
        // Off duty, the punch-out button leads to the shift sheet. Choosing a shift there is
        // refused because the worker has already punched in today.
        click(main, R.id.punch_out_btn); // off duty: the shift sheet, no confirmation
        clickSheet(R.id.bottom_action_sheet_btn_morning);
        waitDialog(main.getString(R.string.punch_in_already_today));
        assertEquals(main.getString(R.string.workStatus_offworking), text(main, R.id.icon_work_status2));
    }

    @Test
    public void projectSwitchRefusedWhileWorking() {
        MainActivity main = atSite(WORKER, WORKER_PW);
        punchIn(main);
        ((Spinner) main.findViewById(R.id.projectSpinner)).setSelection(1);
        // While working, choosing another project brings up a refusal, and the server keeps
        // project 1.
        waitDialog(main.getString(R.string.switch_project_when_working));
        synchronized (server.store) {
            assertEquals(1, user(11).optInt("project_id"));
        }
    }

    @Test
    public void fixBeforeProjectIsKnownChangesNothing() throws Exception {
        workingOnServer();
        synchronized (server.store) {
            // No project 99 exists, so the project query answers 500 and the app shows "Query
            // Error".
            user(11).put("project_id", 99); // no such project: project answers 500
        }
        grantLocation();
        MainActivity main = loginAs(WORKER, WORKER_PW);
        waitUntil("query error", () -> "Query Error".equals(ShadowToast.getTextOfLatestToast()));
        fix(LAT, LON);
        // The camera still follows the fix. Without a known project there is no range label, no
        // marker, a disabled punch button and no automatic punch-out.
        assertEquals(LAT, map(main).getCameraPosition().target.latitude, 1e-9);
        assertEquals("", text(main, R.id.range_label));
        assertTrue(map(main).getMapScreenMarkers().isEmpty());
        assertFalse(main.findViewById(R.id.punch_btn).isEnabled());
        assertEquals(1, workingStatus(11)); // no automatic punch-out without the project
    }
}
