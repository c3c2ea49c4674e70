/*
 * Static helpers shared by the app's screens: a cached Google Play services check, time parsing,
 * formatting and zone conversion, OK-only dialogs, and lookup of string resources by name. Others
 * build Material date and time pickers preset to today and now, check location permission,
 * URL-encode values and read version details. The Play services check reads the context stored by
 * setupContext, so that must be called first; the other helpers take what they need as arguments.
 */
package com.zalsatix.bms;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pub.devrel.easypermissions.EasyPermissions;

//just a wrapper for any utility related functions
public class Utility {

    private static Context savedApplicationContext;
    // Flag for available google services: 0 for not initialized, -1 for not supported and 1 for OK
    private static int supportGoogleService = 0;

    public static void setupContext(Context c) {
        savedApplicationContext  = c;
    }

    /**
     * The first call runs the check and caches the outcome, so later changes in availability are
     * not seen until the process restarts.
     */
    public static boolean ifSupportGoogleService() {
        checkGooglePlayServices();
        return supportGoogleService == 1;
    }

    private static void checkGooglePlayServices() {
        if (supportGoogleService != 0) return;

        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(savedApplicationContext) ==
            ConnectionResult.SUCCESS) {
            supportGoogleService = 1;
        } else {
            supportGoogleService = -1;
        }
    }

    /**
     * Parses a 24-hour time with seconds and prints hours, minutes and an English AM/PM marker,
     * dropping the seconds: "13:05:00" gives "01:05 PM". Null or unparsable input gives "-".
     */
    public static String convert24HTo12HFormat (String time24H){
        if (time24H == null) return "-";
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        Date date;
        try {
            date = inputFormat.parse(time24H);
            if (date == null) return "-";
            SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a", Locale.US);
            return outputFormat.format(date);
        } catch (Exception e) {
            return "-";
        }
    }

    /**
     * Takes milliseconds and drops the leftover fraction of a second. 3723000 gives 3723 seconds,
     * which is 1 hour, 2 minutes and 3 seconds, so "1h2m3s". 125000 gives "2m5s", and anything
     * under 1000 gives "0s".
     */
    public static String formatTimestampToHMS(long timestamp) {

        long totalSecs = timestamp / 1000;
        long hours = totalSecs / (3600);
        long minutes = (totalSecs % 3600) / 60;
        long seconds = totalSecs % 60;

        if (hours > 0) return String.format(Locale.US, "%dh%dm%ds", hours, minutes, seconds);
        if (minutes > 0) return String.format(Locale.US, "%dm%ds", minutes, seconds);
        return String.format(Locale.US, "%ds", seconds);
    }

          //usually for error dialog or terminated condition
    public static void generalDialog(String title, String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setTitle(title);

        builder.setPositiveButton(context.getString(R.string.ok_btn), (dialog, id) -> {
            dialog.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void generalDialogWithCompletion(String title, String message,
                                                   Context context, Runnable completion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setTitle(title);

        builder.setPositiveButton(context.getString(R.string.ok_btn), (dialog, id) -> {
            dialog.dismiss();
            // Runs after the dialog is dismissed and only through the OK button; a null completion
            // is allowed.
            if (completion != null) completion.run();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static String getLocalizedString(Context context, String key) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no string resource has this name, so the key itself is
        // shown instead.
        int resourceId = resources.getIdentifier(key, "string", context.getPackageName());
        if (resourceId != 0) {
            return context.getString(resourceId);
        } else {
            return key;
        }
    }

    //timestamp/date should be in millisec but not in secs
    public static String convertTimestampToLocalFullTimeString(long utcTimestamp) {
        // Same pattern as Timesheet.utcToLocal output, in the device default zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(utcTimestamp));
    }

    public static MaterialDatePicker initDatePicker(String titleText) {
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        // MaterialDatePicker works in UTC milliseconds, so the initial selection is today's date
        // at UTC midnight.
        builder.setSelection(MaterialDatePicker.todayInUtcMilliseconds());
        builder.setTitleText(titleText);
        return builder.build();
    }

    public static MaterialTimePicker initTimePicker(String titleText) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        return new MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_12H)
                .setHour(hour)
                .setInputMode(MaterialTimePicker.INPUT_MODE_KEYBOARD)
                .setMinute(minute)
                .setTitleText(titleText)
                .build();
    }

    public static boolean hasLocationPermissions(Context context) {
        // True only when both coarse and fine location are granted.
        return EasyPermissions.hasPermissions(context,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Subtracts the default zone's offset at that instant, daylight saving included: in a zone
     * eight hours ahead of UTC, eight hours of milliseconds are taken off.
     */
    public static long toUTCTimestamp(long timestamp) {
        long utcTimestamp = 0;
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = calendar.getTimeZone();
        int offsetInMillis = timeZone.getOffset(timestamp);
        utcTimestamp = timestamp - offsetInMillis;
        return  utcTimestamp;
    }

    public static long getLocalTimeZoneToUTCOffsetInHours() {
        // Uses the raw offset, so daylight saving is ignored, and integer division drops partial
        // hours: +5:30 gives 5 and -3:30 gives -3.
        return TimeZone.getDefault().getRawOffset() / 3600000;
    }

    /**
     * Encodes as UTF-8 form data, so spaces become "+"; on failure the trace is printed and null
     * returned.
     */
    public static String encodeURLParams(String param) {
        try {
            return URLEncoder.encode(param, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns version name and code as text. From Android P the long code is narrowed to int,
     * while older releases use versionCode. Any exception, such as a null pInfo, gives {"Unknown",
     * "0"}.
     */
    public static String[] getVersionInfo(PackageInfo pInfo) {
        try {
            return new String[]{pInfo.versionName, String.valueOf(
                    (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) ?
                            (int) pInfo.getLongVersionCode() :
                             pInfo.versionCode) };
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[]{"Unknown", "0"};
    }
}
