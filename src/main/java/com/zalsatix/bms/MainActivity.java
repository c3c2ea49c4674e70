/*
 * Hosts the main screen: a bottom navigation switching three tab fragments (punch, timesheet,
 * profile), a custom action bar whose buttons change per tab, and a logout flow. The fragments are
 * built at field initialization, and onCreate makes this activity their loading listener so any of
 * them can cover the screen with a touch-blocking overlay. onCreate also registers a receiver that
 * forces logout on an invalid-token broadcast and binds BackService; onDestroy undoes both and
 * unsubscribes the fragments. A static reference to the live instance lets
 * gotoTimesheetAndAllocate jump to the timesheet tab from elsewhere.
 */
package com.zalsatix.bms;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.zalsatix.bms.databinding.ActivityMainBinding;
import com.zalsatix.bms.ui.MMSFragment;
import com.zalsatix.bms.ui.adding_missed_timesheet.AddingMissedTSActivity;
import com.zalsatix.bms.ui.profile.ProfileFragment;
import com.zalsatix.bms.ui.punch.PunchFragment;
import com.zalsatix.bms.ui.stats.MonthlyStatsActivity;
import com.zalsatix.bms.ui.timesheet.TimesheetFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity implements MMSFragment.MMSFragmentOnLoadingListener {
    private int count = 0;
    private AlertDialog logoutDialog = null;
    private View overlayView = null;

    private ActivityMainBinding binding = null;

    private ImageView refreshBtn, logoutBtn, gotoAddingMissedBtn, statsBtn;
    private TextView myActionBarTitle;
    private ImageView myActionBarImage;
    private BottomNavigationView navView = null;

    private PunchFragment punchFragment = new PunchFragment(this);
    private TimesheetFragment timesheetFragment = new TimesheetFragment(this);
    private ProfileFragment profileFragment = new ProfileFragment(this);
    /**
     * Index of the visible tab: 0 punch, 1 timesheet, 2 profile, matching the tags passed to
     * openFragment. The navigation listener uses it to skip reopening the shown tab and to pick
     * the slide direction.
     */
    private int currFragment;

    private AlertDialog negLogoutDialog = null;

    private BroadcastReceiver eventInvalidTokenReceiver;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so the
     * static gotoTimesheetAndAllocate can reach the current activity.
     */
    private static MainActivity sharedMainActivity = null;

    //the disclaimer settings
    private SharedPreferences prefDisclaimer;
    /**
     * Serves as both the preference key and the value stored under it. The disclaimer counts as
     * accepted only when the stored value equals this string, so changing the string makes every
     * user see the disclaimer again.
     */
    private String statementVersion = "statement v2";   //statement version

    /**
     * Filled when the bind in onCreate connects and cleared when the service disconnects, so it is
     * null until the connection arrives.
     */
    private BackService boundBackService = null;
    private final ServiceConnection backServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            boundBackService = ((BackService.BackServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            boundBackService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        myActionBarTitle = findViewById(R.id.my_action_bar_title);
        myActionBarImage = findViewById(R.id.my_action_bar_image);
        refreshBtn = findViewById(R.id.refresh_btn);
        logoutBtn = findViewById(R.id.logout_btn);
        gotoAddingMissedBtn = findViewById(R.id.adding_missed_btn);
        statsBtn = findViewById(R.id.stats_btn);

        // The screen opens on the punch tab: title shown instead of the image, with logout and
        // refresh visible.
        myActionBarTitle.setVisibility(View.VISIBLE);
        myActionBarImage.setVisibility(View.INVISIBLE);
        myActionBarTitle.setText(getString(R.string.title_punch));
        logoutBtn.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.VISIBLE);


        // Give listeners
        punchFragment.listener= this;
        timesheetFragment.listener= this;
        profileFragment.listener= this;


        currFragment = 0;
        // Built once here and reused each time the logout button is pressed.
        logoutDialog = (new AlertDialog.Builder(this))
                .setTitle(getString(R.string.logout_title))
                .setMessage(getString(R.string.logout_context))
                .setNegativeButton(
                        getString(R.string.cancel_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(
                        getString(R.string.ok_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(punchFragment != null) {
                                    // While the user is working or on a break, the app punches out
                                    // first (passing "-1" and false) and logs out only if that
                                    // punch-out reports success, so a failed punch-out keeps the
                                    // user logged in. In any other status it logs out at once with
                                    // forceLogout false.
                                    if(UserData.getWorkingStatus() == UserData.WORKING_STATUS_WORKING || UserData.getWorkingStatus() == UserData.WORKING_STATUS_BREAKING) {
                                        punchFragment.punchOut("-1", isSuccessful -> {
                                            if(isSuccessful) {
                                                tryLogout(false);
                                            }
                                        }, false);
                                    }
                                    else {
                                        tryLogout(false);
                                    }
                                }

                                dialog.dismiss();
                            }
                        })
                .create();
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.show();
            }
        });



        Activity activity = this;
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-runs the login with the stored email and password. Both callbacks are empty,
                // so this screen takes no action on the result.
                UserData.tryLogin(UserData.getEmail(), UserData.getPassword(), false, activity, response -> {
                }, error -> {
                });
            }
        });

        gotoAddingMissedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddingMissedTSActivity.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // remember the activity
        MainActivity.sharedMainActivity = this;
        statsBtn.setOnClickListener(v -> {
            startActivity(new Intent(activity, MonthlyStatsActivity.class));
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        // Init broadcast receiver to receive message from background service
        eventInvalidTokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tryLogout(true);
            }
        };

        // Any broadcast of MMS_Application.EVENT_INVALID_TOKEN triggers a forced logout. The
        // receiver stays registered until onDestroy.
        registerReceiver(eventInvalidTokenReceiver, new IntentFilter(MMS_Application.EVENT_INVALID_TOKEN));
        // BIND_AUTO_CREATE creates BackService if it is not already running; backServiceConnection
        // then stores the binder's service.
        bindService(new Intent(this, BackService.class), backServiceConnection, Context.BIND_AUTO_CREATE);
        // The punch tab is opened directly rather than through the listener, so it already matches
        // currFragment 0.
        openFragment(punchFragment, "left", "0");
        myActionBarTitle.setText(getString(R.string.title_punch));
        navView = findViewById(R.id.nav_view);
        navView.setOnItemSelectedListener(item -> {
            // Each selection first resets the bar to refresh only. Each tab case then shows its
            // own extra buttons: logout on punch, adding-missed and stats on timesheet.
            refreshBtn.setVisibility(View.VISIBLE);
            logoutBtn.setVisibility(View.INVISIBLE);
            gotoAddingMissedBtn.setVisibility(View.INVISIBLE);
            statsBtn.setVisibility(View.INVISIBLE);
            switch (item.getItemId()) {
                case R.id.navigation_profile:
                    // Reselecting the current tab returns early without starting a new
                    // transaction.
                    if(currFragment == 2) {
                        return true;
                    }
                    // punchFragment is told it is disappearing before the profile tab replaces the
                    // content.
                    punchFragment.onFragmentDisappear();
                    openFragment(profileFragment, "right", "2");
                    myActionBarTitle.setText(getString(R.string.title_profile));
                    currFragment = 2;
                    return true;
                case R.id.navigation_punch:
                    if(currFragment == 0) {
                        return true;
                    }
                    openFragment(punchFragment, "left", "0");
                    myActionBarTitle.setText(getString(R.string.title_punch));
                    logoutBtn.setVisibility(View.VISIBLE);
                    currFragment = 0;
                    return true;
                case R.id.navigation_timesheet:
                    if(currFragment == 1) {
                        return true;
                    }
                    String dir;
                    // Tabs are ordered punch, timesheet, profile. The timesheet tab therefore
                    // slides in from the right when coming from punch (0) and from the left when
                    // coming from profile (2).
                    if(currFragment == 0) {
                        dir = "right";
                    } else {
                        dir = "left";
                    }
                    punchFragment.onFragmentDisappear();
                    openFragment(timesheetFragment, dir, "1");
                    myActionBarTitle.setText(getString(R.string.title_timesheet));
                    gotoAddingMissedBtn.setVisibility(View.VISIBLE);
                    statsBtn.setVisibility(View.VISIBLE);
                    currFragment = 1;
                    return true;
                // An unknown item id shows the bar image instead of the title. It returns false,
                // so the item is not marked selected.
                default:
                    myActionBarTitle.setVisibility(View.INVISIBLE);
                    myActionBarImage.setVisibility(View.VISIBLE);
                    return false;
            }
        });

        // Launching with the extra autopunchout set to "1" tells the punch fragment to punch out
        // once.
        if(needPunchout()) {
            punchFragment.needPunchOutOnce = true;
        }
        //check if the disclaimer is changed
        prefDisclaimer = PreferenceManager.getDefaultSharedPreferences(this);
        // When nothing is stored yet, the default never equals statementVersion, so a first launch
        // or a changed statement shows the disclaimer.
        String storedPreference = prefDisclaimer.getString(statementVersion, "");
        if(!storedPreference.equals(statementVersion)) {
            //the disclaimer is new
            Handler handler = new Handler();
            // Posting with zero delay defers the dialog until the rest of onCreate and the work
            // already queued on the main thread have run.
            handler.postDelayed(() -> showDisclaimer(), 0);
        }
    }

    //disclaimer dialog
    private void showDisclaimer() {
        // OK stores statementVersion under its own key with apply, which writes asynchronously, so
        // later launches skip the dialog until the string changes. Exit calls finishAffinity,
        // closing this activity and those below it in the task with the same affinity.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.disclaimer_title))
                .setMessage(getString(R.string.disclaimer_content))
                .setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //agree the statement, remember it for next time
                        dialog.dismiss();
                        SharedPreferences.Editor sharedPreferencesEditor = prefDisclaimer.edit();
                        sharedPreferencesEditor.putString(statementVersion, statementVersion); // save agreement
                        sharedPreferencesEditor.apply();    //async
                    }
                })
                .setNegativeButton(getString(R.string.exit_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //declining the statement exits the app
                        finishAffinity();
                    }
                })
                .create().show();

    }
    /**
     * Returns true only when the launching intent carries the string extra "autopunchout" equal to
     * "1". A missing extra or any other value gives false.
     */
    private boolean needPunchout() {
        Intent intent = getIntent();
        String autopunchout = intent.getStringExtra("autopunchout");
        if(autopunchout != null && autopunchout.equals("1")) {
            return true;
        }
        return false;
    }


    /**
     * forceLogout is true for the invalid-token broadcast and false for the logout the user
     * confirms. UserData.tryLogout does the actual work.
     */
    private void tryLogout(boolean forceLogout) {
        UserData.tryLogout(this, forceLogout);
    }

    /**
     * Each switch sets the fragment's parent context again and replaces whatever is in
     * R.id.container, tagged with the tab index. "left" slides the fragment in from the left, and
     * any other string slides it in from the right. Each transaction is added to the back stack.
     */
    private void openFragment(MMSFragment fragment, String leftOrRight, String tag) {
        myActionBarTitle.setVisibility(View.VISIBLE);
        myActionBarImage.setVisibility(View.INVISIBLE);
        fragment.setParentContext(this);
        FragmentTransaction fragmentTransaction =  getSupportFragmentManager().beginTransaction();
        if(leftOrRight.equals("left"))
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        else
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        fragmentTransaction.replace(R.id.container, fragment, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    /**
     * Back finishes the whole activity instead of popping the fragment back stack that
     * openFragment fills.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    ///////////////
    // Location Permission
    @Override
    protected void onResume() {
        // The location permission is checked on every resume, before the superclass call.
        checkPermissions();
        super.onResume();
    }

    /**
     * Returns true when fine location is granted (checkSelfPermission returns 0,
     * PERMISSION_GRANTED) and false otherwise.
     */
    private boolean checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int backgroundPermissionApproved = 0;
                backgroundPermissionApproved = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate set up: the receiver, the service binding, and the UserData
        // subscriptions of the three tabs.
        unregisterReceiver(eventInvalidTokenReceiver);
        unbindService(backServiceConnection);
        // the tabs subscribed to UserData when this activity built them
        UserData.unsubscribe(punchFragment);
        UserData.unsubscribe(timesheetFragment);
        UserData.unsubscribe(profileFragment);

        // forget the activity
        if (MainActivity.sharedMainActivity == this) {
            MainActivity.sharedMainActivity = null;
        }

        super.onDestroy();
    }

    /**
     * Can be called from any thread. It does nothing when no instance is recorded or that instance
     * is finishing. Otherwise, on the UI thread, it selects the timesheet item, which runs the
     * navigation listener to open that tab, then calls gotoTodayAndAllocate on the timesheet
     * fragment.
     */
    public static void gotoTimesheetAndAllocate() {
        MainActivity mainActivity = MainActivity.sharedMainActivity;
        if (mainActivity != null && mainActivity.isFinishing() == false) {
            mainActivity.runOnUiThread(() -> {
                mainActivity.navView.setSelectedItemId(R.id.navigation_timesheet);
                mainActivity.timesheetFragment.gotoTodayAndAllocate();
            });
        }
    }

    /**
     * A tab fragment calls this through the listener set in onCreate when it starts loading, and
     * mmsFragmentStopLoading when it finishes.
     */
    @Override
    public void mmsFragmentStartLoading() {
        addSemiTransparentOverlay();
    }

    @Override
    public void mmsFragmentStopLoading() {
        removeSemiTransparentOverlay();
    }


    /**
     * At most one overlay exists: a start call while one is shown returns early, so repeated
     * starts need a single stop. The view is clickable and focusable so it swallows touches meant
     * for the content below, and the navigation items are disabled as well.
     */
    private void addSemiTransparentOverlay() {
        if(overlayView != null) {
            return; //the overlay has been added
        }

        // Add new overlay
        overlayView = new View(this);
        overlayView.setBackgroundColor(Color.argb(128, 0, 0, 0)); // semi-transparent black color, 50% opacity
        overlayView.setClickable(true);
        overlayView.setFocusable(true);

        // Add the overlay view to root layout
        ViewGroup rootView = binding.getRoot();
        if(rootView != null) {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            rootView.addView(overlayView, params);
            enableBottomNavBar(false);
        } else {
            // With no root, the field is reset so a later start call can try again.
            overlayView = null;
        }
    }
    /**
     * Does nothing when no overlay is shown. Otherwise it removes the overlay, re-enables the
     * navigation items and clears the field, so the next start adds a fresh one.
     */
    private void removeSemiTransparentOverlay() {
        ViewGroup rootView = binding.getRoot();
        if(overlayView != null && rootView != null) {
            rootView.removeView(overlayView);
            enableBottomNavBar(true);
            overlayView = null;
        }
    }

    /**
     * Enables or disables every item of the bottom navigation menu; disabled items ignore taps, so
     * tabs cannot switch during loading.
     */
    private void enableBottomNavBar(boolean enable) {
        for (int i = 0; i < navView.getMenu().size(); i++) {
            MenuItem item = navView.getMenu().getItem(i);
            item.setEnabled(enable);
        }
    }
}
