package com.zalsatix.bms.ui.workflow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.zalsatix.bms.R;
import com.zalsatix.bms.ui.hours.HoursApi;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;

/**
 * 未处理计数：保存 workflow todo、cc_unread 与工时未处理数，通知监听者并刷新 Workflow Tab 数字气泡。
 * 每 60s 轮询一次。
 */
public final class WfBadge {

    /** 计数变化监听（workflow todo、cc 未读、工时未处理）。 */
    public interface Listener { void onCounts(int wfTodo, int wfCc, int hrsTodo); }
    private static Listener listener;
    /**
     * Only one listener is held, so a new one replaces the old. It is called at once with the
     * cached counts, and passing null just clears it.
     */
    public static void setListener(Listener l) { listener = l; if (l != null) l.onCounts(lastTodo, lastCc, lastHours); }
    private static void notifyListener() {
        // Reads the field once, so the null check and the call use the same listener.
        Listener l = listener;
        if (l != null) l.onCounts(lastTodo, lastCc, lastHours);
    }

    private static final long INTERVAL_MS = 60000L;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean running = false;
    private static BottomNavigationView navView;
    private static Context appContext;

    /** 各分量计数。 */
    private static int lastTodo = 0;
    private static int lastCc = 0;
    private static int lastHours = 0;

    /** 工时未处理数。 */
    public static int hoursTodo() { return lastHours; }

    private WfBadge() {
    }

    /**
     * The context and view are replaced on every call, even while polling is already running, so a
     * recreated view takes over the badge. A repeat call does not start a second loop.
     */
    public static void start(Context context, BottomNavigationView nav) {
        appContext = context.getApplicationContext();
        navView = nav;
        if (running) return;
        running = true;
        // Removing before posting keeps at most one tick pending.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /**
     * Leaves the cached counts and navView as they are, so later refresh calls still update the
     * badge.
     */
    public static void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** 立即刷新一次。 */
    public static void fetchNow() {
        // Does nothing until start has set appContext.
        if (appContext == null) return;
        fetch();
    }

    /** 从响应中取 {@code todo} 与 {@code cc_unread} 计数。 */
    public static void refreshFrom(JSONObject res) {
        if (res == null) return;
        lastTodo = res.optInt("todo", 0);
        lastCc = res.optInt("cc_unread", 0);
        notifyListener();
        apply();
    }

    /** 从响应中取工时未处理数（{@code todo}）。 */
    public static void refreshHours(JSONObject res) {
        if (res == null) return;
        lastHours = res.optInt("todo", 0);
        notifyListener();
        apply();
    }

    /**
     * Checks running so that a stop between posts ends the loop. Each tick fetches first, then
     * reschedules itself after INTERVAL_MS.
     */
    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            fetch();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    /** 拉取 workflow 与工时计数。 */
    private static void fetch() {
        WorkflowApi.badge(appContext, new WorkflowApi.Callback() {
            @Override
            public void onSuccess(JSONObject res) {
                refreshFrom(res);
            }

            @Override
            public void onError(int code, String msg, JSONObject body) {
                // 失败时保留上次计数。
            }
        });

        HoursApi.badge(appContext, new HoursApi.Callback() {
            @Override
            public void onSuccess(JSONObject res) {
                refreshHours(res);
            }

            @Override
            public void onError(int code, String msg, String body) {
                // 失败时保留上次计数。
            }
        });
    }

    /** 按工时未处理数刷新 Workflow Tab 数字气泡；为 0 时移除。 */
    private static void apply() {
        if (navView == null) return;
        // Only the hours count drives the badge; the workflow counts reach the listener alone. A
        // count of zero or below removes the badge.
        int total = lastHours;
        if (total <= 0) {
            navView.removeBadge(R.id.navigation_workflow);
            return;
        }
        BadgeDrawable badge = navView.getOrCreateBadge(R.id.navigation_workflow);
        badge.setNumber(total);
        // Limits the badge text to three characters, so large counts are shown shortened.
        badge.setMaxCharacterCount(3);
        badge.setBackgroundColor(ContextCompat.getColor(navView.getContext(), R.color.belong_red));
        badge.setBadgeTextColor(ContextCompat.getColor(navView.getContext(), R.color.white));
        badge.setVisible(true);
    }
}
