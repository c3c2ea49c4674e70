/*
 * Shows one timesheet passed in the launching intent under the key clickedTimesheet, filling its
 * date, times, hours, number, category, comments and status into the activity_detail layout.
 * Approved timesheets show their accounting start, end and total in place of the work values. The
 * custom action bar shows only the title and a back arrow, and finishing the activity plays a
 * slide-right transition. A static helper converts a UTC timestamp string to the device time zone.
 */
package com.zalsatix.bms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DetailActivity extends AppCompatActivity {

    private TextView myActionBarTitle;
    private ImageView myActionBarLeft;

    private ImageView myActionBarImage, refreshBtn;

    private TextView startTimeField;
    private TextView endTimeField;
    private TextView dateField;
    private TextView workHoursField;
    private TextView timesheetNumField;
    private TextView commentsField;
    private TextView statusDescField;
    private TextView categoryDescField;

    private ImageView statusField;

    private TextView breakHoursField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Intent intent = getIntent();
        // Callers are expected to put a serialized Timesheet under this key, since every field
        // below reads from it.
        Timesheet timesheet = (Timesheet) intent.getSerializableExtra("clickedTimesheet");

        myActionBarTitle = (TextView) findViewById(R.id.my_action_bar_title);
        myActionBarImage = (ImageView) findViewById(R.id.my_action_bar_image);
        myActionBarLeft = (ImageView) findViewById(R.id.my_action_bar_left);
        refreshBtn = (ImageView) findViewById(R.id.refresh_btn);

        // Only the title and the back arrow are visible. The image and the refresh button are
        // INVISIBLE, so they keep their layout space.
        myActionBarTitle.setVisibility(View.VISIBLE);
        myActionBarImage.setVisibility(View.INVISIBLE);
        myActionBarLeft.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.INVISIBLE);

        myActionBarTitle.setText(getString(R.string.title_detail));

        dateField = (TextView) findViewById(R.id.punchDate);
        startTimeField = (TextView) findViewById(R.id.startTime);

        // An incomplete timesheet (getIncomplete() == 1) shows a dash for date and start time
        // instead of its values.
        if (timesheet.getIncomplete() != 1) {
            try {
                dateField.setText(timesheet.getPunchDate());
                startTimeField.setText(timesheet.getWorkStartTime());
                // For approved timesheets, the accounting start time overwrites the work start
                // time just set.
                if (timesheet.getStatus() == Timesheet.TS_STATUS_APPROVED) {
                    startTimeField.setText(timesheet.getAccountingStartTime());
                }
            } catch (Exception e) {
            }
        } else {
            dateField.setText("-");
            startTimeField.setText("-");
        }

        // End time and hours are filled whether or not the timesheet is incomplete. Each block
        // swallows its own exceptions, so one failing field does not stop the rest.
        try {
            endTimeField = (TextView) findViewById(R.id.endTime);
            endTimeField.setText(timesheet.getWorkEndTime());
            if (timesheet.getStatus() == Timesheet.TS_STATUS_APPROVED) {
                endTimeField.setText(timesheet.getAccountingEndTime());
            }

        } catch (Exception e) {
        }

        try {
            workHoursField = (TextView) findViewById(R.id.workHours);
            // Concatenating with an empty string turns the total into text for setText.
            workHoursField.setText("" + timesheet.getTotalWorkHrs());
            if (timesheet.getStatus() == Timesheet.TS_STATUS_APPROVED) {
                workHoursField.setText("" + timesheet.getAccountingTotal());
            }

        } catch (Exception e) {
        }

        timesheetNumField = (TextView) findViewById(R.id.timesheet_num);
        timesheetNumField.setText(timesheet.getTimesheetNum());
        commentsField = (TextView) findViewById(R.id.commentsContent);
        try {
            statusDescField = (TextView) findViewById(R.id.statusDesc);
            categoryDescField = (TextView) findViewById(R.id.categoryDesc);
            // getCategoryDescription supplies a string resource id, which getString resolves to
            // the label.
            categoryDescField.setText(getString(timesheet.getCategoryDescription()));
            // Stored comments use <br> as line breaks, and these are turned into newlines for the
            // TextView.
            commentsField.setText(timesheet.getComment().replace("<br>", "\n"));
        } catch (Exception e) {

        }

        statusField = (ImageView) findViewById(R.id.statusImage);
        // The cancel icon is only a default; the switch below replaces it in every case.
        statusField.setImageResource(R.drawable.ic_cancel_circle_orange_24);

        // Approved, rejected and in-progress each get their own icon and label. Any other status
        // shows the pending label with a plain circle.
        switch (timesheet.getStatus()) {
            case Timesheet.TS_STATUS_APPROVED:
                statusField.setImageResource(R.drawable.ic_check_circle_orange_24);
                statusDescField.setText(getString(R.string.status_approve));
                break;
            case Timesheet.TS_STATUS_REJECTED:
                statusField.setImageResource(R.drawable.ic_cancel_circle_orange_24);
                statusDescField.setText(getString(R.string.status_rejected));
                break;
            case Timesheet.TS_STATUS_IN_PROGRESS:
                statusField.setImageResource(R.drawable.ic_pending_orange_24);
                statusDescField.setText(getString(R.string.status_in_progress));
                break;
            default:
                statusField.setImageResource(R.drawable.ic_circle_orange_24);
                statusDescField.setText(getString(R.string.status_pending));
        }

        myActionBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); //Hiding the activity
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation is applied in finish, so the back arrow's exit uses it too.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss as UTC and formats the same instant in the device's default zone.
     * For example, a time of 12:00:00 UTC becomes 13:00:00 in a UTC+1 zone, and the date part
     * shifts as well when the hour crosses midnight.
     */
    public static String utcToLocal(String strUtcTime) {
        SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date utctime = null;
        try {
            utctime = utcDateFormat.parse(strUtcTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SimpleDateFormat pdtDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        pdtDateFormat.setTimeZone(TimeZone.getDefault());
        String text = pdtDateFormat.format(utctime.getTime());

        return text;
    }

}
