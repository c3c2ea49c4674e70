/*
 * Screen for recording a missed timesheet: the user picks start and end dates and times, a
 * category, a shift and a reason, then submits them as one POST. Every confirmed date or time pick
 * calls calculateWorkTime, which stores startTimestamp, endTimestamp and paramCalculatedWorkHours
 * in fields that submitRequest later checks and sends. Hours come from getHoursExcludingBreaks,
 * which takes out fixed daily windows clipped to the worked span. While a request is in flight the
 * loading flag stops finish() from closing the screen, and the server's status code picks the
 * dialog shown afterwards.
 */
package com.zalsatix.bms.ui.adding_missed_timesheet;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.zalsatix.bms.Constants;
import com.zalsatix.bms.MMS_Application;
import com.zalsatix.bms.MyStringRequest;
import com.zalsatix.bms.R;
import com.zalsatix.bms.UserData;
import com.zalsatix.bms.Utility;
import com.zalsatix.bms.ui.timesheet.TimesheetFragment;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.timepicker.MaterialTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AddingMissedTSActivity extends AppCompatActivity {

    private  ImageView myActionBarLeft;
    private ProgressBar loadingProgress;

    private TextView projectTV, workTimeTV, startDateTV, endDateTV, startTimeTV, endTimeTV;
    private Spinner categorySelector, shiftSelector;
    private EditText reasonET;
    private Button submitBtn;

    private MaterialDatePicker startDatePicker, endDatePicker;
    private MaterialTimePicker startTimePicker, endTimePicker;

    private String paramCategory = null;
    private String paramShift = null;

    /**
     * Local-midnight millis of the confirmed dates; 0 means that date has not been picked yet.
     */
    private long startDatePickerSelection = 0;
    private long endDatePickerSelection = 0;

    /**
     * Full start and end instants built from date plus time.
     */
    private long startTimestamp = 0;
    private long endTimestamp = 0;

    /**
     * Last computed work hours; it is sent with the request, and the work-time label shows it
     * converted back to milliseconds.
     */
    private double paramCalculatedWorkHours = 0;

    /**
     * True from submit until the response or error arrives; finish() checks it.
     */
    private boolean loading = false;







    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adding_missed);

        initUI();

    }

    private void initUI() {
        loadingProgress = findViewById(R.id.amt_progress);

        //Action bar setting
        TextView myActionBarTitle = findViewById(R.id.my_action_bar_title);
        myActionBarTitle.setVisibility(View.VISIBLE);
        myActionBarTitle.setText(getString(R.string.title_add_missed));

        ImageView myActionBarImage = findViewById(R.id.my_action_bar_image);
        myActionBarImage.setVisibility(View.INVISIBLE);

        myActionBarLeft = findViewById(R.id.my_action_bar_left);
        myActionBarLeft.setVisibility(View.VISIBLE);
        myActionBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Page Contents Setting
        projectTV = findViewById(R.id.amt_project);
        projectTV.setText(UserData.getProjectTitle());

        workTimeTV = findViewById(R.id.amt_work_hours);

        startDateTV = findViewById(R.id.amt_start_date);
        endDateTV = findViewById(R.id.amt_end_date);
        startTimeTV = findViewById(R.id.amt_start_time);
        endTimeTV = findViewById(R.id.amt_end_time);

        // The pickers these listeners show are created further down in initUI, before any click
        // can reach them.
        startDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDatePicker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });

        startTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTimePicker.show(getSupportFragmentManager(), "MATERIAL_TIME_PICKER");
            }
        });

        endDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endDatePicker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });

        endTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endTimePicker.show(getSupportFragmentManager(), "MATERIAL_TIME_PICKER");
            }
        });

        //Datetime picker action
        AppCompatActivity activity = this;
        startDatePicker = Utility.initDatePicker(getString(R.string.date_time_picker));
        startDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                // The selection is UTC midnight of the picked day, taken as local midnight of that
                // day; dates after the current moment are rejected.
                selection = localMidnight((long) selection);
                // Because the value is now local midnight, today's date passes this check even
                // though part of today is still ahead.
                if ((long) selection <= Calendar.getInstance().getTimeInMillis()) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    simpleDateFormat.setTimeZone(TimeZone.getDefault());
                    String timesheetDateStr = simpleDateFormat.format((long) selection);
                    startDatePickerSelection = (long) selection;
                    startDateTV.setText(timesheetDateStr);
                    startDateTV.setError(null);
                    // The total is recomputed even when the other fields are still unset;
                    // calculateWorkTime returns 0 if that fails.
                    workTimeTV.setText(Utility.formatTimestampToHMS(calculateWorkTime()));
                } else {
                    Utility.generalDialog(getString(R.string.message_title), getString(R.string.date_time_is_later_than_now), activity);
                }
            }
        });

        startTimePicker = Utility.initTimePicker(getString(R.string.date_time_picker));
        startTimePicker.addOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hour = startTimePicker.getHour();
                int minute = startTimePicker.getMinute();
                // With no start date picked the selection is 0, so the time is placed on the epoch
                // day and always passes the not-in-the-future check. The long is boxed to a
                // non-null Long here.
                long startDateTime = getCombinedTimestamp(startDatePickerSelection, hour, minute);
                if (startDateTime <= Calendar.getInstance().getTimeInMillis()) {
                    // Two-digit zero padding, e.g. hour 7 and minute 5 give "07:05".
                    String timesheetTimeStr = String.format("%02d:%02d", hour, minute);
                    startTimeTV.setText(timesheetTimeStr);
                    workTimeTV.setText(Utility.formatTimestampToHMS(calculateWorkTime()));
                } else {
                    Utility.generalDialog(getString(R.string.message_title), getString(R.string.date_time_is_later_than_now), activity);
                }
            }
        });

        endDatePicker = Utility.initDatePicker(getString(R.string.date_time_picker));
        endDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                selection = localMidnight((long) selection);
                if ((long) selection <= Calendar.getInstance().getTimeInMillis()) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    simpleDateFormat.setTimeZone(TimeZone.getDefault());
                    String timesheetDateStr = simpleDateFormat.format((long) selection);
                    endDatePickerSelection = (long) selection;
                    endDateTV.setText(timesheetDateStr);
                    endDateTV.setError(null);
                    workTimeTV.setText(Utility.formatTimestampToHMS(calculateWorkTime()));
                } else {
                    Utility.generalDialog(getString(R.string.message_title), getString(R.string.date_time_is_later_than_now), activity);
                }
            }
        });

        endTimePicker = Utility.initTimePicker(getString(R.string.date_time_picker));
        endTimePicker.addOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hour = endTimePicker.getHour();
                int minute = endTimePicker.getMinute();
                long endDateTime = getCombinedTimestamp(endDatePickerSelection, hour, minute);
                if (endDateTime <= Calendar.getInstance().getTimeInMillis()) {
                    String timesheetTimeStr = String.format("%02d:%02d", hour, minute);
                    endTimeTV.setText(timesheetTimeStr);
                    workTimeTV.setText(Utility.formatTimestampToHMS(calculateWorkTime()));
                } else {
                    Utility.generalDialog(getString(R.string.message_title), getString(R.string.date_time_is_later_than_now), activity);
                }
            }
        });

        categorySelector = (Spinner) findViewById(R.id.amt_category_selector);

        ArrayList<String> arrayList = new ArrayList<String>();
        // Column 0 of each row is passed to getLocalizedString for the label, and column 1 is the
        // value sent as the category.
        for (int i = 0; i < UserData.TIMESHEET_INSERTION_TYPES.length; i++) {
            arrayList.add(Utility.getLocalizedString(this, UserData.TIMESHEET_INSERTION_TYPES[i][0]));
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Aligns the closed spinner's text to the end of its view; the dropdown rows use
                // the standard layout set below.
                view.setGravity(Gravity.END);
                return view;
            }
        };
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySelector.setAdapter(arrayAdapter);
        // paramCategory stays null until the selection listener has fired at least once.
        categorySelector.setSelection(0);

        categorySelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The spinner position indexes the array directly, so the adapter list and the
                // array must keep the same order.
                paramCategory = UserData.TIMESHEET_INSERTION_TYPES[position][1];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Map<String, Object> currProject = UserData.getCurrProjectObject();

        shiftSelector = (Spinner) findViewById(R.id.amt_shift_selector);

        ArrayList<String> shiftItemArrayList = new ArrayList<String>();
        // Project-map keys holding each shift's start time, matched to TIMESHEET_SHIFT_TYPES by
        // index. The loop needs no more than three shift types and each key present, since a
        // missing key makes get(...).toString() throw.
        String[] shiftStr = {"start_time_1", "start_time_2", "start_time_3_mid"};
        for (int i = 0; i < UserData.TIMESHEET_SHIFT_TYPES.length; i++) {
            // Each label is the localized shift name followed by its start time in 12-hour form
            // inside parentheses.
            shiftItemArrayList.add(Utility.getLocalizedString(this, UserData.TIMESHEET_SHIFT_TYPES[i][0]) + " (" + Utility.convert24HTo12HFormat(currProject.get(shiftStr[i]).toString()) + ")");
        }

        ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, shiftItemArrayList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.END);
                return view;
            }
        };
        arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shiftSelector.setAdapter(arrayAdapter2);
        shiftSelector.setSelection(0);

        shiftSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Column 1 of the shift row is the value sent as shift_type.
                paramShift = UserData.TIMESHEET_SHIFT_TYPES[position][1];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        reasonET = findViewById(R.id.amt_reason);

        submitBtn = findViewById(R.id.amt_submit_button);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRequest();
            }
        });
    }

    private void submitRequest() {

        String reason = reasonET.getText().toString();

        // The timestamps stay 0 until some picker has been confirmed, because only
        // calculateWorkTime sets them; a date not picked leaves its selection at 0.
        if (startTimestamp == 0 || endTimestamp == 0 || startDatePickerSelection == 0 || endDatePickerSelection == 0 || reason.length() <= 0 || paramCategory == null || paramShift == null) {
            Utility.generalDialog(getString(R.string.message_title), getString(R.string.field_not_filled_message), this);
            return;
        }

        // Work hours are only recomputed when start is not after end, so this order is checked
        // again before sending.
        if (startTimestamp > endTimestamp) {
            Utility.generalDialog(getString(R.string.message_title), getString(R.string.start_later_than_off_alert), this);
            return;
        }

        String parStartTime = Utility.convertTimestampToLocalFullTimeString(startTimestamp);
        String parEndTime = Utility.convertTimestampToLocalFullTimeString(endTimestamp);

        // Break lengths go from minutes to milliseconds, e.g. 60 minutes gives 3,600,000.
        long parBreakTime = 1000L * 60 * UserData.getProjectNoonBreakMinutes();
        long parDinnerBreakTime = 1000L * 60 * UserData.getProjectDinnerBreakMinutes();

        //Request
        RequestQueue queue = MMS_Application.get().getRequestQueue();
        String url = UserData.getServerHost() + "addmissedtimesheets";

        final Map<String, String> urlParams = new HashMap<>();
        urlParams.put("userId", UserData.getUserid());
        // Concatenating with an empty string turns the project value into its string form.
        urlParams.put("projectId", UserData.getProject() + "");
        urlParams.put("breakTimeInMillis", parBreakTime + "");
        urlParams.put("dinnerBreakTimeInMillis", parDinnerBreakTime + "");
        urlParams.put("startTime", parStartTime);
        urlParams.put("endTime", parEndTime);
        urlParams.put("endTimeStamp", endTimestamp + "");
        // The same hours go into both work-time fields with one decimal, e.g. 7.25 becomes "7.3"
        // because Java's %.1f rounds half up.
        urlParams.put("accountingWorkTime", String.format("%.1f", paramCalculatedWorkHours));
        urlParams.put("totalWorkTime", String.format("%.1f", paramCalculatedWorkHours));
        urlParams.put("category", (paramCategory));
        urlParams.put("shift_type", (paramShift));
        urlParams.put("reasonText", (reason));

        // The button is disabled and loading is set so a second submit, or closing the screen,
        // cannot happen until a response or error comes back.
        loadingProgress.setVisibility(View.VISIBLE);
        submitBtn.setEnabled(false);
        loading = true;

        MyStringRequest stringRequest = new MyStringRequest(Request.Method.POST, url, urlParams, response -> {

            try {
                JSONObject jObject = new JSONObject(response);
                // The status comes from a string field; a missing or non-numeric value throws and
                // lands in the generic error dialog below.
                int status = Integer.parseInt(jObject.getString("status"));

                parseAddingMissedResponse(status, jObject);

            } catch (Exception e) {
                Utility.generalDialog(getString(R.string.error_title), getString(R.string.request_error_message), this);
            }

            // Both the success and the catch path reach this reset, as does the error listener, so
            // the button is always re-enabled.
            loadingProgress.setVisibility(View.INVISIBLE);
            submitBtn.setEnabled(true);
            loading = false;
        }, error -> {
            Utility.generalDialog(getString(R.string.error_title), getString(R.string.request_error_message), this);
            loadingProgress.setVisibility(View.INVISIBLE);
            submitBtn.setEnabled(true);
            loading = false;
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, // 10 seconds timeout (milliseconds)
                Constants.REQUEST_RETRY_TIMES,      // 3 retries
                1.0f)); // No backoff multiplier

        queue.add(stringRequest);

    }

    private void parseAddingMissedResponse(int status, JSONObject jObject) throws JSONException {
        // On status 0 a dialog is shown whose completion closes the screen and asks
        // TimesheetFragment to reload. finish() only takes effect once loading is false, which the
        // response handler sets after this method returns.
        if (status == 0) {
            AppCompatActivity activity = this;
            Utility.generalDialogWithCompletion(getString(R.string.message_title), getString(R.string.adding_missed_success), this, new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                    TimesheetFragment.requestTimesheetUpdate();
                }
            });
        } else {
            StringBuilder errorMessage = new StringBuilder();
            // A status not listed here leaves the message empty, and the dialog is shown with
            // empty text.
            switch (status) {
                case 1000:
                    errorMessage.append(getString(R.string.unexpected_exception));
                    break;
                case 1001:
                case 1005:
                    errorMessage.append(getString(R.string.invalid_operation));
                    break;
                case 1007:
                    errorMessage.append(getString(R.string.timesheet_error_1007));
                    break;
                case 1014:
                    String timesheetStatusStr = "";
                    // The overlapping timesheet's data.status maps 0 to pending, 1 to approved and
                    // any other value to in progress. A missing data, status or id field throws
                    // JSONException, which the response handler's catch turns into the generic
                    // error dialog.
                    int timesheetStatus = Integer.parseInt(jObject.getJSONObject("data").getString("status"));
                    if (timesheetStatus == 0) {
                        timesheetStatusStr = getString(R.string.status_pending);
                    } else if (timesheetStatus == 1) {
                        timesheetStatusStr = getString(R.string.status_approve);
                    } else {
                        timesheetStatusStr = getString(R.string.status_in_progress);
                    }
                    String timesheetId = jObject.getJSONObject("data").getString("id");
                    errorMessage.append(getString(R.string.timesheet_overlapped_alert) + timesheetId + "(" + timesheetStatusStr + ")");
                    errorMessage.append(getString(R.string.timesheet_overlapped_conclution));
                    break;
                case 1016:
                    errorMessage.append(getString(R.string.timesheet_error_1016));
                    break;
            }
            Utility.generalDialog(getString(R.string.message_title), errorMessage.toString(), this);
        }
    }

    /**
     * Takes the date from millis and replaces only the hour and minute, so seconds and millis stay
     * as they were. For a local-midnight date plus 14:30 this gives that day at 14:30:00.000; with
     * a null date it would use today at the current seconds.
     */
    private long getCombinedTimestamp(Long millis, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        if (millis != null) {
            cal.setTimeInMillis(millis);
        }
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTimeInMillis();
    }

    /** The picker's selection is UTC midnight of the picked day; returns local midnight of that day. */
    private static long localMidnight(long utcMidnight) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(utcMidnight);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return local.getTimeInMillis();
    }

    /**
     * Returns the work time in milliseconds for the label, e.g. 8.5 hours gives 30,600,000. Any
     * exception returns 0 and may leave only some of the fields updated.
     */
    private long calculateWorkTime() {
        try {
            startTimestamp = getCombinedTimestamp(startDatePickerSelection, startTimePicker.getHour(), startTimePicker.getMinute());
            endTimestamp = getCombinedTimestamp(endDatePickerSelection, endTimePicker.getHour(), endTimePicker.getMinute());
            // Keep the last calculated hours when the start is after the end
            if (startTimestamp <= endTimestamp) {
                paramCalculatedWorkHours = getHoursExcludingBreaks(startTimestamp, endTimestamp, UserData.getProjectNoonBreakMinutes(), UserData.getProjectDinnerBreakMinutes());
            }
            return (long) (paramCalculatedWorkHours * 3600L * 1000L);
        } catch (Exception e) {
            return 0;
        }
    }




    /**
     * Returns the total worked hours between startMs and endMs, excluding:
     * - The first hour of a day (00:00 -> 01:00)
     * - Lunch window 12:00 -> 12:00 + noonBreakMin
     * - Dinner window 18:00 -> 18:00 + dinnerBreakMin
     * If the worked hours exceed 13 hours, subtract 30 minutes.
     *
     * @param startMs        start time in epoch milliseconds
     * @param endMs          end time in epoch milliseconds (exclusive)
     * @param noonBreakMin   length of the 12:00 break in minutes
     * @param dinnerBreakMin length of the 18:00 break in minutes
     * @return total worked hours (double)
     */
    public static double getHoursExcludingBreaks(long startMs, long endMs, int noonBreakMin, int dinnerBreakMin) {
        // Computes hours as the span minus its overlap with the excluded windows, then applies the
        // 13-hour rule.
        long totalMs = endMs - startMs;
        // A zero-length or reversed span gives 0 hours and builds no windows.
        if (totalMs <= 0) return 0.0;

        // Use a calendar positioned at the start of the overall interval
        Calendar cal = Calendar.getInstance();
        // addBreak clones this calendar, so it stays on the start's local day for every window.
        cal.setTimeInMillis(startMs);

        // Build a list of "don't count this" intervals on startMs's day
        // and, if the period reaches past midnight, on the following day.
        List<Interval> excluded = new ArrayList<>();

        // First hour of the day and breaks on the start day
        addBreak(excluded, cal, 0, 0, 60, 0); // 00:00 -> 01:00
        addBreak(excluded, cal, 12, 0, noonBreakMin, 0); // 12:00 -> 12:00 + noonBreakMin
        addBreak(excluded, cal, 18, 0, dinnerBreakMin, 0); // 18:00 -> 18:00 + dinnerBreakMin

        // If the interval spans midnight, repeat all blocks for the next day
        if (endMs > atStartOfNextDayMs(startMs)) {
            addBreak(excluded, cal, 0, 0, 60, 1); // next 00:00 -> 01:00
            addBreak(excluded, cal, 12, 0, noonBreakMin, 1);
            addBreak(excluded, cal, 18, 0, dinnerBreakMin, 1);
        }

        // Sum the durations of excluded intervals that overlap [startMs, endMs)
        long excludeMs = 0;
        for (Interval iv : excluded) {
            // Clip to the event period
            long a = Math.max(startMs, iv.fromMs);
            long b = Math.min(endMs, iv.toMs);
            if (b > a) excludeMs += (b - a);
        }

        long workedMs = totalMs - excludeMs;
        // Windows that overlap each other are each subtracted in full, so the result is clamped at
        // zero.
        if (workedMs < 0) workedMs = 0;

        double hours = workedMs / 3_600_000.0;

        // Rule: if worked hours > 13, subtract 0.5 hours
        if (hours > 13.0) {
            hours -= 0.5;
        }

        return hours;
    }

    // ------------------- helpers -------------------

    private static void addBreak(List<Interval> out, Calendar base,
                                 int hour, int minute, int durationMinutes, int dayOffset) {
        // Works on a clone so the caller's calendar is not moved. The day offset rolls over month
        // and year ends, and a zero duration gives an empty window that removes nothing.
        Calendar cal = (Calendar) base.clone();
        cal.add(Calendar.DAY_OF_MONTH, dayOffset);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long fromMs = cal.getTimeInMillis();
        // The end is found by adding minutes, so a long break can end on the next day.
        cal.add(Calendar.MINUTE, durationMinutes);
        long toMs = cal.getTimeInMillis();
        out.add(new Interval(fromMs, toMs));
    }

    /**
     * Local midnight after ms, e.g. 23:59 on one day gives 00:00 of the next.
     */
    private static long atStartOfNextDayMs(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Half-open window: it includes fromMs and excludes toMs.
     */
    private static class Interval {
        final long fromMs, toMs; // [fromMs, toMs)
        Interval(long f, long t) { fromMs = f; toMs = t; }
    }

















    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        // While a submit is in flight, finish calls, including the back arrow's, are ignored;
        // otherwise the screen closes with a slide animation.
        if (!loading) {
            super.finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
