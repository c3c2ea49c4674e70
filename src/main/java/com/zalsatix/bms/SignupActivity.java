/*
 * Collects a new user's details, checks them on the device and posts them as JSON to the server's
 * signup endpoint. Pressing register disables every input and shows the progress bar. If the local
 * check fails, the inputs are enabled again at once; otherwise register sends the request, and the
 * response handling, the error callback or the error dialog enables them again. Status 0 saves the
 * returned token with the email and password and moves to LoadingActivity, 1003 marks the email as
 * taken, and any other status shows the error dialog. Two date pickers fill the birthday and visa
 * fields with GMT yyyy-MM-dd strings.
 */
package com.zalsatix.bms;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {

    private ImageView myActionBarLeft;
    /**
     * Built once in onCreate and shown again on each tap of their field.
     */
    private MaterialDatePicker birthdayPicker, visaExpDatePicker;
    private EditText birthdayBtn, visaBtn;
    private EditText firstNameField, lastNameField, passwordField, passwordConfirmationField, phoneField, emailField;
    private Spinner genderSpinner, languageSpinner;
    private Button registerBtn;
    private ProgressBar progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        TextView myActionBarTitle = findViewById(R.id.my_action_bar_title);
        ImageView myActionBarImage = findViewById(R.id.my_action_bar_image);
        myActionBarLeft = findViewById(R.id.my_action_bar_left);
        myActionBarTitle.setVisibility(View.INVISIBLE);
        myActionBarImage.setVisibility(View.VISIBLE);
        myActionBarLeft.setVisibility(View.VISIBLE);

        // The pickers touch birthdayBtn and visaBtn only inside their listeners. Building them
        // before those fields are looked up therefore works, because a listener runs only after a
        // date is picked.
        initBirthdayPicker();
        initVisaExpDatePicker();

        birthdayBtn = findViewById(R.id.birthday);
        visaBtn = findViewById(R.id.visa_exp_date);
        registerBtn = findViewById(R.id.register_btn);

        firstNameField = findViewById(R.id.firstName);
        lastNameField = findViewById(R.id.lastName);
        passwordField = findViewById(R.id.password);
        passwordConfirmationField = findViewById(R.id.confirmPassword);
        phoneField = findViewById(R.id.phone);
        emailField = findViewById(R.id.emailAddress);
        genderSpinner = findViewById(R.id.gender);
        languageSpinner = findViewById(R.id.language);
        progress= findViewById(R.id.progress_view_signup);

        // Both pickers are shown under the same fragment tag.
        birthdayBtn.setOnClickListener(v -> {
            birthdayPicker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
        });
        visaBtn.setOnClickListener(v -> {
            visaExpDatePicker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
        });
        // Inputs are disabled before validation so the button cannot start a second request while
        // one is in flight. They are enabled again at once only when validation fails.
        registerBtn.setOnClickListener(v -> {
            disableInterface();
            if(validateSignUpForm() == true) {
                register();
            } else {
                enableInterface();
            }
        });
        myActionBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Every finish plays the slide-back animation, including the one after a successful signup.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Locks every input and the register button and shows the progress bar; enableInterface
     * reverses each step.
     */
    private void disableInterface() {
        birthdayBtn.setEnabled(false);
        visaBtn.setEnabled(false);
        firstNameField.setEnabled(false);
        lastNameField.setEnabled(false);
        passwordField.setEnabled(false);
        passwordConfirmationField.setEnabled(false);
        phoneField.setEnabled(false);
        emailField.setEnabled(false);
        genderSpinner.setEnabled(false);
        languageSpinner.setEnabled(false);
        registerBtn.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
    }

    private void enableInterface() {
        birthdayBtn.setEnabled(true);
        visaBtn.setEnabled(true);
        firstNameField.setEnabled(true);
        lastNameField.setEnabled(true);
        passwordField.setEnabled(true);
        passwordConfirmationField.setEnabled(true);
        phoneField.setEnabled(true);
        emailField.setEnabled(true);
        genderSpinner.setEnabled(true);
        languageSpinner.setEnabled(true);
        registerBtn.setEnabled(true);
        progress.setVisibility(View.INVISIBLE);
    }

    /**
     * The picker's selection is UTC milliseconds at midnight of the chosen day, so formatting it
     * in GMT keeps that day. For example, selection 0 becomes "1970-01-01", whereas a zone behind
     * GMT would show the previous day. Picking a date also clears any error shown on the field.
     */
    private void initBirthdayPicker() {
        MaterialDatePicker.Builder builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText(getString(R.string.birthday_datepicker_title));
        birthdayPicker = builder.build();
        birthdayPicker.addOnPositiveButtonClickListener(selection -> {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));   //Global time
            String formattedDate = simpleDateFormat.format(selection);
            birthdayBtn.setText(formattedDate);
            birthdayBtn.setError(null);
        });
    }
    /**
     * Works like initBirthdayPicker, with the same GMT formatting, but fills the visa expiry
     * field.
     */
    public void initVisaExpDatePicker() {
        MaterialDatePicker.Builder builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText(getString(R.string.visaExpDate_datepicker_title));
        visaExpDatePicker = builder.build();
        visaExpDatePicker.addOnPositiveButtonClickListener(selection -> {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));   //Global time
            String formattedDate = simpleDateFormat.format(selection);
            visaBtn.setText(formattedDate);
            visaBtn.setError(null);
        });
    }

    /**
     * Every rule runs without stopping at the first failure, so all failing fields show their
     * errors together. Only first name, last name, password, confirmation and email are checked,
     * and the method returns true only when none of them failed.
     */
    private boolean validateSignUpForm() {
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        String password = passwordField.getText().toString();
        String passwordConfirmation = passwordConfirmationField.getText().toString();
        String phone = phoneField.getText().toString();
        String birthday = birthdayBtn.getText().toString();
        String email = emailField.getText().toString();
        String visaExpDate = visaBtn.getText().toString();

        // The lookaheads require at least one lowercase letter, one uppercase letter, one digit
        // and one symbol from the listed set. The body then allows 6 to 20 characters drawn only
        // from letters, digits and those symbols. "Abc12!" matches; "abc12!" fails for lack of an
        // uppercase letter, and any space fails.
        final String regex = "(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[!~`@#$%^&*_\\-(){}\\[\\]\\|:;\"'\\/.,?><])[A-Za-z\\d~`!@#$%^&*_\\-(){}\\[\\]\\|:;\"'\\/.,?><]{6,20}";

        boolean valid = true;
        if (firstName.isEmpty()) {
            firstNameField.setError(getString(R.string.firstname_miss_hint));
            valid = false;
        }
        if (lastName.isEmpty()) {
            lastNameField.setError(getString(R.string.lastname_miss_hint));
            valid = false;
        }

        if (password.isEmpty()) {
            passwordField.setError(getString(R.string.password_miss_hint));
            valid = false;
        }
        else {
            // Pattern.matches must match the whole password, so a 21-character password fails even
            // when it contains every required kind of character.
            if(!Pattern.matches(regex, password)) {
                passwordField.setError(getString(R.string.password_invalid_hint));
                valid = false;
            }
        }
        if (passwordConfirmation.isEmpty()) {
            passwordConfirmationField.setError(getString(R.string.password_confirmation_miss_hint));
            valid = false;
        }
        else {
            // The mismatch check runs only for a non-empty confirmation; an empty one gets the
            // missing hint instead.
            if(!password.equals(passwordConfirmation)) {
                passwordConfirmationField.setError(getString(R.string.password_confirmation_invalid_hint));
                valid = false;
            }
        }

        if (email.isEmpty()) {
            emailField.setError(getString(R.string.email_miss_hint));
            valid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(getString(R.string.email_invalid_hint));
            valid = false;
        }

        return valid;
    }

    private void register() {
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        String password = passwordField.getText().toString();
        String phone = phoneField.getText().toString();
        String birthday = birthdayBtn.getText().toString();
        String email = emailField.getText().toString();
        String visaExpDate = visaBtn.getText().toString();
        // Each spinner choice is sent as its selected item id plus one, so id 0 is sent as "1".
        String gender = String.valueOf(genderSpinner.getSelectedItemId() + 1);
        String language = String.valueOf(languageSpinner.getSelectedItemId() + 1);


        RequestQueue queue = MMS_Application.get().getRequestQueue();
        // The path is appended to UserData.getServerHost() with no separator added.
        String url= UserData.getServerHost() + "signup";

        JSONObject jsonBody = new JSONObject();
        // A failure while filling the body shows the error dialog and a toast.
        try {
            jsonBody.put("password", password);
            jsonBody.put("firstName", firstName);
            jsonBody.put("lastName", lastName);
            jsonBody.put("phoneNumber", phone);
            jsonBody.put("birthday", birthday);
            jsonBody.put("email", email);
            jsonBody.put("visaExpirationDate", visaExpDate);
            jsonBody.put("language", language);
            jsonBody.put("gender", gender);
        } catch (Exception ex) {
            retryViewShow(getString(R.string.request_error_message));
            Toast.makeText(this,"Sign up request body write error!", Toast.LENGTH_LONG ).show();
            ex.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest( Request.Method.POST,
                url,
                jsonBody,
                response -> {
                    int responseStatus;
                    try {
                        // The status arrives as a string and is parsed to an int. A missing field
                        // or non-numeric text shows the error dialog and stops here, leaving that
                        // dialog to enable the inputs again.
                        responseStatus = Integer.parseInt(response.getString("status"));
                    } catch (Exception ex) {
                        retryViewShow(getString(R.string.request_error_message));
                        Toast.makeText(this,"Signup response read status code error!", Toast.LENGTH_LONG ).show();
                        return;
                    }
                    try {
                        // JSONException from parseResponse, such as a status 0 response without a
                        // token, is caught here with a toast, and the inputs are enabled again.
                        parseResponse(responseStatus, response);
                    } catch (Exception ex) {
                        Toast.makeText(this, "Login: parse token failed!", Toast.LENGTH_LONG).show();
                        enableInterface();
                    }
                },
                error -> {
                    // Network failures and timeouts arrive here; the error dialog enables the
                    // inputs again when it closes.
                    retryViewShow(getString(R.string.request_error_message));
                    Toast.makeText(this,"Signup request returns error!", Toast.LENGTH_LONG ).show();
                }
                );
        // Zero retries with a backoff multiplier of 1.0 means a single attempt that gives up after
        // Constants.REQUEST_TIMEOUT_MILLIS.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.REQUEST_TIMEOUT_MILLIS,
                0,
                1.0f));
        // Add the request to the RequestQueue.
        queue.add(jsObjRequest);
    }

    /**
     * Status 0 saves the email, password and returned token through UserData.writeUserProfile
     * under the app's files directory, opens LoadingActivity and finishes this screen. Status 1003
     * puts the taken-email hint on the email field. Any other status shows the error dialog and
     * toasts the raw response. Every branch that returns normally ends in enableInterface,
     * including the one that has already called finish.
     */
    private void parseResponse(int responseStatus, final JSONObject response) throws JSONException {
        switch (responseStatus) {
            case 0:
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                String token = response.getString("token");
                String rootPath = getFilesDir()+ "";
                UserData.writeUserProfile(rootPath, email, password, token);
                Intent intent = new Intent(this, LoadingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
                break;
            case 1003:
                emailField.setError(getString(R.string.email_exist_hint));
                break;
            default:
                retryViewShow(getString(R.string.request_error_message));
                Toast.makeText(this, response.toString(), Toast.LENGTH_LONG).show();
        }
        enableInterface();
    }
    /**
     * Both OK and cancelling the dialog (back or a tap outside) enable the inputs again, so the
     * form becomes usable however the dialog is closed.
     */
    private void retryViewShow(String reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(reason).setTitle(getString(R.string.error_title));
        builder.setPositiveButton(getString(R.string.ok_btn), (dialog, id) -> {
            enableInterface();
            dialog.dismiss();
        });
        builder.setOnCancelListener(dialog -> enableInterface());
        builder.create().show();
    }
}
