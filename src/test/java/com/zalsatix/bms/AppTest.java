package com.zalsatix.bms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.zalsatix.bms.ui.punch.PunchFragment;
import com.zalsatix.bms.ui.timesheet.TimesheetFragment;
import com.zalsatix.bms.ui.workflow.WfBadge;
import com.zalsatix.bms.ui.workflow.WorkflowListActivity;

/** Runs each test against a fresh backend replacement and a fresh UserData, as a new start of the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String WORKER = "worker@example.com", WORKER_PW = "Worker@123";
    public static final String MANAGER = "manager@example.com", MANAGER_PW = "Manager@123";
    public static final String ADMIN = "admin@example.com", ADMIN_PW = "Admin@123";

    protected BackendServer server;
    private final TimeZone zone = TimeZone.getDefault();
    private final List<Activity> started = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("bms.server", server.apiUrl());
        resetStatics();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { started.add(a); }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
        // Robolectric's host hands bindService the binder of a service that the test creates.
        BackService service = Robolectric.buildService(BackService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BackService.class), service.onBind(null));
    }

    @After
    public void stopBackend() {
        // The app's process ends with the test: its Punch tab's 30 s poll must not run into the next one.
        for (Activity a : started) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f instanceof PunchFragment) ((PunchFragment) f).pauseTimer();
            }
        }
        server.stop();
        TimeZone.setDefault(zone);
    }

    /** The app keeps state in statics; each test is a new start of the app, so they get their first values again. */
    private static void resetStatics() throws Exception {
        for (Class<?> c : new Class<?>[]{UserData.class, PunchFragment.class, TimesheetFragment.class,
                MainActivity.class, WfBadge.class, WorkflowListActivity.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getName().equals(f.getName().toUpperCase())) continue;
                f.setAccessible(true);
                Class<?> t = f.getType();
                Object first = null;
                if (t == String.class) first = "";
                else if (t == int.class) first = c == UserData.class && !f.getName().endsWith("Minutes") ? -1 : 0;
                else if (t == long.class) first = Constants.DEFAULT_WORK_ZONE_RADIUS;
                else if (t == double.class) first = 0.0;
                else if (t == boolean.class) first = false;
                else if (t == ArrayList.class) first = new ArrayList<>();
                f.set(null, first);
            }
        }
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds: Volley delivers there. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Volley's network threads alive now: each request queue started has its own. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    /** Waits for the activity to start another one of the class given, and starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Implicit intents (a permission request, a chooser) are not screens of the app: passed over.
        waitUntil(cls.getSimpleName() + " started", () -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            if (i != null && i.getComponent() == null) shadowOf(from).getNextStartedActivity();
            return i != null && i.getComponent() != null;
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", d);
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Logs in through the login screen as a user does, and returns the main screen (disclaimer accepted). */
    protected MainActivity loginAs(String email, String password) {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        LoginActivity login = next(loading, LoginActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_btn).performClick();
        LoadingActivity again = next(login, LoadingActivity.class);
        MainActivity main = next(again, MainActivity.class);
        waitUntil("disclaimer", () -> ShadowDialog.getLatestDialog() != null);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        return main;
    }

    /** Taps a tab until it shows the view given: the tabs ignore taps while a tab is loading. */
    public static MainActivity openTab(MainActivity main, int tab, int viewOfTab) {
        waitUntil("tab shown", () -> {
            if (main.findViewById(viewOfTab) != null) return true;
            main.findViewById(tab).performClick();
            return false;
        });
        return main;
    }

    /** Clicks a button of the latest dialog. */
    public static void clickDialog(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", d);
        Button b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
