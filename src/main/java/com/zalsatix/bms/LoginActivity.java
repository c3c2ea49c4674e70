/*
 * Shows the login form, checks the typed email and password, sends them to the server and acts on
 * the returned status. A tap on the login button disables the inputs, runs validateLoginForm and
 * then login. login parses the reply and passes the status to parseResponse. On success,
 * parseResponse saves the credentials and token and hands over to LoadingActivity; otherwise it
 * shows an error dialog or a field error and re-enables the inputs. The email is also kept in the
 * default shared preferences so the form is filled in next time. A negative logout flag on the
 * starting intent produces a one-time alert after creation.
 */
package com.zalsatix.bms;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class creates the login page.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText emailField;
    private EditText passwordField;
    private Button loginBtn;
    private TextView goSignUp;
    private ProgressBar progress;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Set to the live instance in onCreate and cleared in onDestroy; being public and static, it
     * lets other code reach this screen while it exists.
     */
    public static LoginActivity sharedLoginActivity;
    /**
     * Stays null unless the starting intent carries the negative logout flag.
     */
    private AlertDialog negLogoutDialog = null;

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //read saved profile data from storage.
        UserData.readUserProfile(getFilesDir() + "/userInfo");
        ((TextView) findViewById(R.id.tvProvider)).setText(R.string.provider);
        try {
            //Init version
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String[] versionInfo = Utility.getVersionInfo(pInfo);
            String versionInfoStr = "Version " + versionInfo[0];
            ((TextView) findViewById(R.id.tvVersionCode)).setText(versionInfoStr);
        } catch (Exception ex) {

        }
        //Special Settings for Action Bar
        TextView action_bar_title = (TextView) findViewById(R.id.my_action_bar_title);
        ImageView action_bar_image = (ImageView) findViewById(R.id.my_action_bar_image);
        action_bar_title.setVisibility(View.INVISIBLE);
        action_bar_image.setVisibility(View.VISIBLE);
        //Init UI references
        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        progress = findViewById(R.id.progress_view_login);
        //Init UI Buttons
        loginBtn = findViewById(R.id.login_btn);
        goSignUp = findViewById(R.id.goSignup);
        // static itself for updating error
        sharedLoginActivity = this;
        //load profile
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The empty-string defaults leave both fields blank when nothing has been saved.
        String email_pref = pref.getString("email", "");
        String password_pref = pref.getString("password", "");  // getting stored email (a password is no longer stored there)
        emailField.setText(email_pref);
        passwordField.setText(password_pref);

        //Pop up sign up activity
        goSignUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent transIntent = new Intent(LoginActivity.this, SignupActivity.class);
                startActivity(transIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        //Methods of button are defined here
        loginBtn.setOnClickListener(v -> {
            //disable input
            disableInterface();

            // The inputs stay disabled while a request is pending. On a form error they are
            // enabled at once so the user can correct the fields marked with errors.
            if (validateLoginForm()) {
                //If form input is correct
                login();
            } else {
                //If form input has error
                enableInterface();
            }
        });

        // Posted with zero delay so the alert is built after onCreate has returned.
        new Handler().postDelayed(
                this::showNegativeLogoutAlertIfNeeded, 0);

    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Show the negative logout alert if the intent asks for it.
     */
    private void showNegativeLogoutAlertIfNeeded() {
        Intent i = getIntent();
        Boolean bundleFlag = i.getBooleanExtra(MMS_Application.FLAG_NEGATIVE_LOGOUT, false);
        // The flag defaults to false, so an intent without the extra shows nothing.
        if (bundleFlag) {
            negLogoutDialog = new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(getString(R.string.logout_Alert))
                    .setMessage(getString(R.string.negative_Logout))
                    .setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            negLogoutDialog.show();
        }
    }

    /**
     * Make interface disabled.
     */
    private void disableInterface() {
        passwordField.setEnabled(false);
        emailField.setEnabled(false);
        loginBtn.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Make interface enabled.
     */
    private void enableInterface() {
        passwordField.setEnabled(true);
        emailField.setEnabled(true);
        loginBtn.setEnabled(true);
        progress.setVisibility(View.INVISIBLE);
    }

    /**
     * The static reference is cleared only if it still points here, so destroying an older
     * instance does not erase a newer one that has already registered itself.
     */
    @Override
    protected void onDestroy() {
        // forget the activity
        if (sharedLoginActivity == this) sharedLoginActivity = null;
        super.onDestroy();
    }

    /**
     * Validate user's password and email in the input form and show errors on invalid fields.
     *
     * @return true if both fields are valid
     */
    private boolean validateLoginForm() {
        String passwordInput = passwordField.getText().toString();
        String emailInput = emailField.getText().toString();

        // Starts false. The password branch may set it true, and the email checks can only lower
        // it, so a true result needs both fields to pass. Both fields are always checked, so both
        // errors can show at once.
        boolean isValid = false;

        //1.Password Validation
        if (passwordInput.isEmpty()) {
            passwordField.setError(getString(R.string.password_miss_hint));
            isValid = false;
        } else {
            // The lookaheads require at least one lowercase letter, one uppercase letter, one
            // digit and one of the listed symbols. The whole input must be 6 to 20 characters
            // drawn from letters, digits and those symbols. "Abc12!" passes; "abc12!" fails for
            // lack of an uppercase letter, and any space fails because it is not in the allowed
            // set.
            String reg = "(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[!~`@#$%^&*_\\-(){}\\[\\]\\|:;\"'\\/.,?><])[A-Za-z\\d~`!@#$%^&*_\\-(){}\\[\\]\\|:;\"'\\/.,?><]{6,20}";
            Pattern r = Pattern.compile(reg);
            // matches() tests the entire string, not a substring.
            isValid = r.matcher(passwordInput).matches();
            if (!isValid) {
                passwordField.setError(getString(R.string.password_invalid_hint));
            }
        }
        //2.Email Validation
        if (emailInput.isEmpty()) {
            emailField.setError(getString(R.string.email_miss_hint));
            isValid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput).matches()) {
            emailField.setError(getString(R.string.email_invalid_hint));
            isValid = false;
        }

        return isValid;
    }

    /**
     * Directly login without register.
     */
    private void login() {
        // Sends the typed values, not the saved UserData credentials, with true as the third
        // argument where LoadingActivity passes false.
        UserData.tryLogin(emailField.getText().toString(), passwordField.getText().toString(), true, this, response -> {
            JSONObject jsonResponse = null;
            try {
                jsonResponse = new JSONObject(response);
            } catch (Exception ex) {
                retryViewShow("Something is wrong! Please try again!");
                Toast.makeText(this, "Login" + getString(R.string.str_2_obj_err), Toast.LENGTH_LONG).show();
                return;
            }
            int statusCode;
            try {
                statusCode = Integer.parseInt(jsonResponse.getString("status"));
            } catch (Exception ex) {
                retryViewShow("Something is wrong! Please try again!");
                Toast.makeText(this, "Login" + getString(R.string.status_code_read_err), Toast.LENGTH_LONG).show();
                return;
            }
            // Any exception thrown while handling the status ends in this toast instead of leaving
            // the callback.
            try {
                parseResponse(statusCode, jsonResponse);
            } catch (Exception e) {
                Toast.makeText(this, "Login: parse token failed!", Toast.LENGTH_LONG).show();
            }
        }, error -> {
            // A request error shows the dialog, whose OK button re-enables the inputs, together
            // with a toast of the error's message.
            retryViewShow("Something is wrong! Please try again!");
            //Communication Error
            Toast.makeText(this, "Login Err: " + error.getMessage(), Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Parse the login response and act on its status code.
     *
     * @param statusCode
     * @param jsonResponse
     */
    private void parseResponse(int statusCode, JSONObject jsonResponse) throws JSONException {
        // 0 and 1001 save the login and open LoadingActivity. 1000 opens LoadingActivity without
        // the auto punch out extra. 1002 and unknown statuses show a dialog, and 1003 marks the
        // email field.
        switch (statusCode) {
            // There is no break here, so execution continues into case 0 and runs the same saving
            // steps.
            case 1001:
                //Account pending to be approved: saved like a success, the loading page shows the hint
            case 0:
                //Success
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                // A reply without a data object or a token still counts as a login, and the empty
                // token is saved in that case.
                String token = "";
                try {
                    token = jsonResponse.getJSONObject("data").getString("token");
                } catch (Exception ex) {
                    //No token
                }
                // The profile is written before LoadingActivity starts, because that screen reads
                // the saved profile back in its onCreate.
                UserData.writeUserProfile(getFilesDir() + "", email, password, token);
                // store the email in pref file; the password is not kept there
                editor = pref.edit();
                editor.putString("email", email);
                editor.remove("password");
                editor.apply();  // Storing login details!

                Intent transIntent = new Intent(this, LoadingActivity.class);
                // LoadingActivity passes this "1" on to MainActivity through its getLoginExtra.
                transIntent.putExtra("autopunchout", "1");
                startActivity(transIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
                // Runs after finish() and only restores the form state of the closing screen.
                enableInterface();
                break;
            case 1000:
                //Server error

                transIntent = new Intent(this, LoadingActivity.class);
                // Without the auto punch out extra, LoadingActivity forwards "0" and retries the
                // login with the saved profile.
                startActivity(transIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
                enableInterface();
                break;
            case 1002:
                //Incorrect Password or Email
                //Show the alert dialog
                retryViewShow(getString(R.string.error_emailPassword));
                enableInterface();
                break;
            case 1003:
                //Email exists
                emailField.setError(getString(R.string.email_exist_hint));
                enableInterface();
                break;
            default:
                retryViewShow(getString(R.string.request_error_message));
                // Shows the raw JSON reply, so an unexpected status can be read on screen.
                Toast.makeText(this, jsonResponse.toString(), Toast.LENGTH_LONG).show();
                enableInterface();
                break;
        }
    }

    /**
     * Show an error dialog with the given message.
     *
     * @param message
     */
    private void retryViewShow(String message) {
        // Uses the platform AlertDialog, not the AppCompat one used for the logout alert.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder
                .setMessage(message)
                .setTitle(getString(R.string.error_title));

        // OK re-enables the inputs, so closing the dialog leaves the form usable even on paths
        // that did not enable it themselves.
        builder.setPositiveButton(getString(R.string.ok_btn), (dialog, id) -> {
            enableInterface();
            dialog.dismiss();
        });

        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * dpToPx
     *
     * @param dp
     * @param context
     * @return the size in pixels
     */
    public static int dpToPx(float dp, Context context) {
        // Same conversion as LoadingActivity.dpToPx: dp times display density, truncated toward
        // zero.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

}
