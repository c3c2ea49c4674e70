/*
 * Shows a splash screen that logs the saved user in again and then, based on the response status,
 * moves on to MainActivity, returns to LoginActivity, or shows a retry prompt. onCreate loads the
 * saved profile into UserData and posts tryLogin. tryLogin parses the reply and passes the numeric
 * status to parseResponse, which either stores the returned profile and leaves or calls
 * retryViewShow. retryViewShow slides the content up and starts the refresh controls' fade-in. The
 * refresh button slides the content back and repeats tryLogin, so both paths share the fade
 * animations built in onCreate.
 */
package com.zalsatix.bms;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * This class checks the saved user information with the server and then enters the main activity.
 */
public class LoadingActivity extends AppCompatActivity {

    /**
     * Message shown above the refresh button; retryViewShow sets its text for each failure.
     */
    private TextView refreshTitle;
    private Button refreshBtn;
    /**
     * Both fades are built once in onCreate and reused by every retry and refresh; fill-after
     * keeps the final opacity after each one ends.
     */
    private AlphaAnimation fadeIn;
    private AlphaAnimation fadeOut;

    /**
     * onCreate
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        refreshTitle = (TextView) findViewById(R.id.refresh_title);
        refreshBtn = (Button) findViewById(R.id.refresh_btn);
        // The refresh controls start hidden, since they only matter after a failed attempt.
        refreshTitle.setVisibility(View.INVISIBLE);
        refreshBtn.setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.tvProviderL)).setText(R.string.provider);
        // If the package info cannot be read, the exception is ignored and the version label keeps
        // its layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String[] versionInfo = Utility.getVersionInfo(pInfo);
            // Only the first element of the version info array is shown.
            String versionInfoStr = "Version " + versionInfo[0];
            ((TextView) findViewById(R.id.tvVersionCodeL)).setText(versionInfoStr);
        } catch (Exception exception) {

        }

        //Animation Setup here
        fadeIn = new AlphaAnimation(0, 1);
        fadeOut = new AlphaAnimation(1, 0);
        fadeIn.setDuration(1000);
        fadeIn.setFillAfter(true);
        fadeOut.setDuration(1000);
        fadeOut.setFillAfter(true);

        // Disabling the button first stops repeated taps from starting several login requests
        // while one is pending; retryViewShow enables it again.
        refreshBtn.setOnClickListener(v -> {
            // Refresh button clicked
            refreshBtn.setEnabled(false);

            // Animating translationY back to 0 undoes the upward shift that retryViewShow applied
            // to the content.
            ObjectAnimator animator =
                    ObjectAnimator.ofFloat(findViewById(R.id.loading_content),
                            "translationY", 0);
            animator.setDuration(1000);
            animator.start();
            refreshTitle.startAnimation(fadeOut);
            refreshBtn.startAnimation(fadeOut);
            tryLogin();
        });

        // Init user data with saved user information.
        UserData.readUserProfile(getFilesDir() + "/userInfo");
        // Posting with zero delay runs tryLogin on a later pass of the main thread's message loop,
        // after onCreate has returned.
        new Handler().postDelayed(
                this::tryLogin, 0);
    }

    /**
     * Try to login
     */
    private void tryLogin() {
        // Uses the credentials held in UserData. The success callback receives the raw response
        // string, and the error callback shows the timeout hint.
        UserData.tryLogin(UserData.getEmail(), UserData.getPassword(), false, this, response -> {
            JSONObject jsonResponse;
            try {
                jsonResponse = new JSONObject(response);
            } catch (Exception ex) {
                //Communication Error
                retryViewShow(R.string.error_retry_hint);
                Toast.makeText(this, "tryLogin" + getString(R.string.str_2_obj_err), Toast.LENGTH_LONG).show();
                return;
            }
            int statusCode;
            try {
                // The status arrives as a string and is converted here, so a missing field and a
                // non-numeric value such as "ok" both end in the catch below.
                statusCode = Integer.parseInt(jsonResponse.getString("status"));
            } catch (Exception ex) {
                //Can't read status code.
                retryViewShow(R.string.error_retry_hint);
                Toast.makeText(this, "tryLogin" + getString(R.string.status_code_read_err), Toast.LENGTH_LONG).show();
                return;
            }
            parseResponse(statusCode, jsonResponse);
        }, error -> {
            //Communication Error
            retryViewShow(R.string.timeout_hint);
            Toast.makeText(this, "Login Error: no internet.", Toast.LENGTH_LONG).show();
        });

    }


    /**
     * Parse Json response information and show appropriate information.
     *
     * @param statusCode
     * @param jsonResponse
     */
    private void parseResponse(int statusCode, JSONObject jsonResponse) {
        Intent transIntent;
        // Status 0 goes to MainActivity and 1002 goes back to LoginActivity. 1000 and 1001 offer a
        // retry with different hints. Any other value only shows a toast and leaves the refresh
        // controls as they were.
        switch (statusCode) {
            case 0:
                //Success
                //Get Data from Data Object here
                //Get profile from json here
                try {
                    JSONObject jsonData = jsonResponse.getJSONObject("data");
                    // Numeric fields arrive as strings and are parsed. A missing key or a
                    // non-number aborts the case before writeUserData, so no partial profile is
                    // written.
                    int user_id = Integer.parseInt(jsonData.getString("user_id"));
                    int privilege = Integer.parseInt(jsonData.getString("privilege"));
                    int work_status = Integer.parseInt(jsonData.getString("workingStatus"));
                    String department = jsonData.getString("department");
                    int project_id = Integer.parseInt(jsonData.getString("project"));
                    String first_name = jsonData.getString("firstName");
                    String last_name = jsonData.getString("lastName");
                    String phone_number = jsonData.getString("phone");
                    String email_address = jsonData.getString("email");
                    String visaExpDate = jsonData.getString("visaExpDate");

                    UserData.writeUserData(user_id, privilege, work_status, department, project_id, first_name, last_name, phone_number, email_address, visaExpDate);
                } catch (Exception e) {
                    //Communication Error
                    retryViewShow(R.string.error_retry_hint);
                    Toast.makeText(this, "tryLogin" + getString(R.string.obj_response_read_err), Toast.LENGTH_LONG).show();
                    return;
                }
                transIntent = new Intent(this, MainActivity.class);
                // Passes on the auto punch out request of the intent that started this screen,
                // reduced to "1" or "0".
                transIntent.putExtra("autopunchout", getLoginExtra());
                startActivity(transIntent);
                finish();
                break;
            case 1000:
                //Server error
                retryViewShow(R.string.error_retry_hint);
                Toast.makeText(this, "Database Error", Toast.LENGTH_LONG).show();
                break;
            case 1001:
                //Line Manager not assigned
                retryViewShow(R.string.pending_approval_hint);
                break;
            case 1002:
                //Invalid user
                transIntent = new Intent(this, LoginActivity.class);
                // Forwards this screen's own negative logout flag, so the login screen shows its
                // alert only when the caller asked for it.
                transIntent.putExtra(MMS_Application.FLAG_NEGATIVE_LOGOUT, getLogoutExtra());
                startActivity(transIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
                break;
            default:
                Toast.makeText(this, getString(R.string.app_restart_hint), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Get the logout extra information from intent.
     *
     * @return the negative logout flag of the starting intent
     */
    private boolean getLogoutExtra() {
        Intent i = getIntent();
        Boolean bundleFlag = i.getBooleanExtra(MMS_Application.FLAG_NEGATIVE_LOGOUT, false);
        return bundleFlag;
    }

    /**
     * If the starting intent asks for auto punch out, return 1; otherwise, return 0.
     *
     * @return "1" or "0"
     */
    private String getLoginExtra() {
        Intent i = getIntent();
        String bundleFlag = i.getStringExtra("autopunchout");
        // Only the exact string "1" counts; a missing extra or any other value, such as "true",
        // gives "0".
        if ((bundleFlag != null) && (bundleFlag.equals("1")))
            return "1";

        return "0";
    }

    /**
     * Display different information based on different inputs.
     *
     * @param resID
     */
    private void retryViewShow(int resID) {

        // Shifts the content up by 120 dp to make room for the refresh controls. At a density of
        // 3.0, for example, the target is -360 px.
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(findViewById(R.id.loading_content)
                        , "translationY", -dpToPx(120, this));

        animator.setDuration(1000);
        animator.start();

        refreshTitle.setText(resID);
        refreshTitle.startAnimation(fadeIn);
        refreshBtn.startAnimation(fadeIn);
        // Re-enables the button that the refresh click disabled, so each failure allows one more
        // attempt.
        refreshBtn.setEnabled(true);
    }

    /**
     * dpToPx
     *
     * @param dp
     * @param context
     * @return the size in pixels
     */
    public static int dpToPx(float dp, Context context) {
        // applyDimension multiplies dp by the display density and the cast truncates the result.
        // For example, 10 dp at density 2.75 gives 27.5, which returns 27.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

}
