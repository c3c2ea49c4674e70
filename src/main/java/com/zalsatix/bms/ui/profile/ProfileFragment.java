/*
 * Shows the user's phone, visa expiration date, email and system number in an editable form and
 * sends changes to the server. The form is filled from UserData in onCreateView, and again when a
 * finished authentication is reported through the UserData subscription made in the constructor.
 * Pressing update disables the fields, copies their text into the new* fields, checks the phone,
 * then sends a PUT with a JSON body. The status code in the reply picks the dialog to show, and
 * only status 0 writes the new values back into UserData.
 */
package com.zalsatix.bms.ui.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.zalsatix.bms.Constants;
import com.zalsatix.bms.MMS_Application;
import com.zalsatix.bms.MyJsonRequest;
import com.zalsatix.bms.R;
import com.zalsatix.bms.UserData;
import com.zalsatix.bms.databinding.FragmentProfileBinding;
import com.zalsatix.bms.ui.MMSFragment;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ProfileFragment extends MMSFragment implements UserData.UserDataSubscriber {

    /**
     * Set in onCreateView and cleared in onDestroyView; the UserData callbacks test it for null so
     * they do nothing while no view exists.
     */
    private FragmentProfileBinding binding;
    private TextView emailField;
    private TextView sysNumField;
    private EditText phoneField;
    private EditText visaExpDateField;
    private Button updateBtn;
    private ProgressBar progress;
    private MaterialDatePicker visaExpDatePicker;
    /**
     * Kept in fields because parseResponse runs later, from the response callback, and on status 0
     * stores these same values into UserData.
     */
    private String newPhone;        //values read from the form when update is pressed
    private String newVisaExpDate;
    private String newEmail;
    private String newSysNum;
    private Boolean isReady = false;    //to prevent observer called before fragment is ready
    private ProfileViewModel profileViewModel;

    /**
     * The subscription is made before any view exists, so callbacks can arrive early; both
     * callbacks return at once while binding is null.
     */
    public ProfileFragment(Context ctx){
        super(ctx);
        UserData.subscribe(this);
    }

    public void startingAuthentication(){
        if(binding == null) return;
        startLoading(binding.getRoot(), progress);
    }

    /**
     * Refills the form only when authentication succeeded and onCreateView has assigned the field
     * views; the loading state is cleared in every case where a view exists.
     */
    public void onUserAuthenticated(boolean isAuth){
        if(binding == null) return;
        if(isAuth && isReady){
            phoneField.setText(UserData.getPhone());
            visaExpDateField.setText(UserData.getVisaExpDate());
            emailField.setText(UserData.getEmail());
            sysNumField.setText(UserData.getUserid());
        }
        stopLoading(binding, progress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        profileViewModel =
                new ViewModelProvider(this).get(ProfileViewModel.class);

        // Inflated with attachToParent false, because the fragment framework adds the returned
        // root to the container itself.
        binding = FragmentProfileBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        //initialize settings form

        phoneField = binding.profilePhone;
        visaExpDateField = binding.profileVisaExpDate;
        emailField = binding.profileEmail;
        sysNumField = binding.profileSysNum;
        updateBtn = binding.profileUpdateBtn;
        progress = binding.progressViewProfile;

        // The visa date text must be set before initVisaExpDatePicker, which parses it for the
        // picker's initial selection.
        phoneField.setText(UserData.getPhone());
        visaExpDateField.setText(UserData.getVisaExpDate());
        emailField.setText(UserData.getEmail());
        sysNumField.setText(UserData.getUserid());
        initVisaExpDatePicker();
        // From here on onUserAuthenticated may write into the field views.
        isReady = true;
        //show date picker when visa expiration text view is clicked
        visaExpDateField.setOnClickListener(v -> {
            //picker is not built when the stored date could not be parsed
            if(visaExpDatePicker == null) return;
            // Shown through the activity's fragment manager under a fixed tag.
            visaExpDatePicker.show(requireActivity()
                    .getSupportFragmentManager(),"MATERIAL_DATE_PICKER");
        });

        updateBtn.setOnClickListener(v -> {
            // The fields stay disabled until validation fails, the server answers, or an error
            // dialog is shown; each of those paths calls enableInterface.
            disableInterface();
            newPhone = phoneField.getText().toString();
            newVisaExpDate = visaExpDateField.getText().toString();
            newEmail = emailField.getText().toString();
            newSysNum = sysNumField.getText().toString();
            boolean isValid = validateUpdateProfileForm();
            if(isValid){
                updateUserProfile();
            }else{

                enableInterface();
            }
        });
        return root;
    }

    /**
     * Toggles the four form fields; enableInterface is its exact reverse.
     */
    private void disableInterface(){
        visaExpDateField.setEnabled(false);
        phoneField.setEnabled(false);
        emailField.setEnabled(false);
        sysNumField.setEnabled(false);
    }

    private void enableInterface(){
        visaExpDateField.setEnabled(true);
        phoneField.setEnabled(true);
        emailField.setEnabled(true);
        sysNumField.setEnabled(true);
    }

    /**
     * If the field text is not a yyyy-MM-dd date, for example when it is empty, a toast is shown
     * and visaExpDatePicker is not assigned, so after a failed first build the click listener
     * returns without opening anything.
     */
    public void initVisaExpDatePicker(){

        MaterialDatePicker.Builder builder = MaterialDatePicker.Builder
                .datePicker();

        //convert text view  to time
        Date date;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));   //the picker's selection is UTC midnight
            date = formatter.parse(visaExpDateField.getText().toString());
        }catch(Exception e){
            Toast.makeText(requireContext(), "Error parse date!",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // setSelection takes epoch milliseconds at UTC midnight, which the GMT parse above yields.
        builder.setSelection(date.getTime());
        builder.setTitleText(getString(R.string.visaExpDate_datepicker_title));
        visaExpDatePicker = builder.build();
        //visaExpDatePicker listener
        visaExpDatePicker.addOnPositiveButtonClickListener(selection -> {
            //selection is long, need to convert to date, in pattern of date string
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.ENGLISH);
            // Formatting in GMT too turns the UTC-midnight selection back into the same calendar
            // day; a local zone west of UTC would show the day before.
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String newDate = format.format(selection);
            visaExpDateField.setText(newDate);
            visaExpDateField.setError(null);        //after user set
        });
    }

    /**
     * Only the phone is checked here: empty passes, otherwise the whole string must be 9 to 11
     * digits, so 8 digits or any space or plus sign fails. The other fields are left to the
     * server.
     */
    private boolean validateUpdateProfileForm(){
        //validate phone
        String phone = phoneField.getText().toString();
        if(!phone.isEmpty() && !Pattern.matches("[0-9]{9,11}", phone)){
            phoneField.setError(getString(R.string.phone_invalid_hint));
            return false;
        }
        return true;
    }

    private void updateUserProfile(){
        //form data will be validated by server
        RequestQueue queue = MMS_Application.get().getRequestQueue();
        // The path is appended to the host with no separator added.
        String url = UserData.getServerHost()+"updateprofile";
        // The body is {"user": {...}}: phone, email, visa date and id from the form, plus project,
        // department and working status copied unchanged from UserData.
        JSONObject userJson = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try{
            userJson.put("phone", newPhone);
            userJson.put("email", newEmail);
            userJson.put("visaExpirationDate", newVisaExpDate);
            userJson.put("id", newSysNum);
            userJson.put("project", UserData.getProject());
            userJson.put("department", UserData.getDepartment());
            userJson.put("workingStatus", UserData.getWorkingStatus());
            jsonData.put("user", userJson);
        }catch(Exception e){
            retryViewShow(getString(R.string.error_retry_hint));
            return;
        }
        // Sent through the shared application queue; each attempt waits
        // Constants.REQUEST_TIMEOUT_MILLIS, with Constants.REQUEST_RETRY_TIMES retries and
        // Volley's default backoff multiplier.
        MyJsonRequest updateProfileRequest = new MyJsonRequest(Request.Method.PUT,
                url,
                jsonData,
                response -> {
                    int statusCode;
                    try {
                        // status arrives as a string in the reply and is parsed to an int; a
                        // missing key or non-numeric value shows the retry dialog plus a toast
                        // instead.
                        statusCode = Integer.parseInt(response.getString("status"));
                    }catch(Exception e){
                        retryViewShow(getString(R.string.error_retry_hint));
                        Toast.makeText(getActivity(),
                                "Update profile response read status code error!",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    parseResponse(statusCode, response);
                },
                error -> {
                    // Any request error, including a timeout after the retries are used up, shows
                    // the timeout message.
                    retryViewShow(getString(R.string.timeout_hint));
                });
        //set timeout and retries for the request
        updateProfileRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.REQUEST_TIMEOUT_MILLIS,
                Constants.REQUEST_RETRY_TIMES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // add the request object to the queue to be executed
        queue.add(updateProfileRequest);
    }

    /**
     * Re-enables the form first because any reply ends the request. 1003 means the server rejected
     * the form, 1004 means nothing changed, and any other status is shown as the raw JSON in a
     * toast.
     */
    private void parseResponse(int statusCode, JSONObject response){
        enableInterface();
        switch(statusCode){
            case 0:
                generalDialog(getString(R.string.message_title),
                        getString(R.string.profile_update_success_toast));
                // Stored only after the server accepts, so rejected edits do not reach UserData;
                // the id is sent but not stored back.
                UserData.updateUserData(newPhone, newEmail, newVisaExpDate);
                break;
            case 1003:
                generalDialog(getString(R.string.message_title),
                        getString(R.string.form_validation_fail_message));
                break;
            case 1004:
                generalDialog(getString(R.string.message_title),
                        getString(R.string.no_change_toast));
                break;
            default:
                Toast.makeText(getActivity(),
                        response.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the view hierarchy be freed, and makes the UserData callbacks,
        // which outlive the view, return early.
        binding = null;
    }

    /**
     * Plain message dialog with one OK button that only dismisses it.
     */
    private void generalDialog(String title, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(msg)
                .setTitle(title);

        builder.setPositiveButton(getString(R.string.ok_btn),
                (dialog, id) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Unlike generalDialog, it re-enables the form first because it ends a failed request.
     */
    private void retryViewShow(String msg){
        enableInterface();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(msg)
                .setTitle(getString(R.string.error_title));

        builder.setPositiveButton(getString(R.string.ok_btn),
                (dialog, id) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
