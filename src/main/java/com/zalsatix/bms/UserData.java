/*
 * Keeps the signed-in user's session as process-wide static state: saved credentials, profile
 * fields, working status and the current project's location and break settings. tryLogin posts the
 * credentials to the login endpoint through the shared Volley queue. A response status of 0 or
 * 1001 marks the session authenticated and stores the profile from its data object. Subscribers
 * hear startingAuthentication before each login request and onUserAuthenticated after each login
 * response, after each logout and once after subscribing. Credentials persist in a three-line
 * userInfo file written by writeUserProfile and read by readUserProfile, and tryLogout clears it
 * all and returns to LoadingActivity.
 */
package com.zalsatix.bms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

//UI interactions should be driven by UserData's subscription
public class UserData {

    /**
     * getServerHost returns this unless the bms.server system property is set. Paths such as login
     * are appended directly, so any replacement needs the trailing slash.
     */
    private final static String serverHost = "https://www.timekeeper.example/api/";
    /**
     * -1 for the ids and status means no signed-in user; clearUserData restores these values.
     */
    private static int userid = -1;
    private static String token  = "", password = "";
    private static int privilege = -1;
    private static int workingStatus = -1;
    private static String department = "";
    private static int project = -1;

    /**
     * clearUserData leaves the radius and currProjectObject untouched, so they carry over from one
     * session to the next.
     */
    private static long workZoneRadius = Constants.DEFAULT_WORK_ZONE_RADIUS;

    private static double projectLat = 0.0;
    private static double projectLon = 0.0;
    private static String projectTitle = "";
    private static int projectNoonBreakMinutes = 0;
    private static int projectDinnerBreakMinutes = 0;
    private static Map currProjectObject = null;

    /**
     * email is shared by the saved credentials and the profile: writeUserProfile, writeUserData
     * and updateUserData all overwrite it.
     */
    private static String firstname = "", lastname = "", phone = "", email = "", visaExpDate = "";
    private static boolean isAuthenticated = false;

    private static ArrayList<UserDataSubscriber> subscribers = new ArrayList<>();

    public interface UserDataSubscriber {
        void startingAuthentication();
        void onUserAuthenticated(boolean isAuthenticated);
    }

    // 1: working, 2: rest, 3: offduty
    public final static int WORKING_STATUS_PENDING_APPROVAL = 0;
    public final static int WORKING_STATUS_WORKING = 1;
    public final static int WORKING_STATUS_BREAKING = 2;
    public final static int WORKING_STATUS_OFF = 3;

    /**
     * Pairs of resource key name and category code sent as text; codes 1 to 5 line up with
     * categories that Timesheet.getCategoryDescription maps.
     */
    public final static String[][] TIMESHEET_INSERTION_TYPES = {
            {"TIMESHEET_INSERTION_TYPE_FORGOT", "1"},
            {"TIMESHEET_INSERTION_TYPE_ONSITE_SUPPORT","2"},
            {"TIMESHEET_INSERTION_TYPE_MOVING", "3"},
            {"TIMESHEET_INSERTION_TYPE_TRIP_TO_CHINA", "4"},
            {"TIMESHEET_INSERTION_TYPE_WFH", "5"}
    };

    /**
     * Linear search by key name. An unknown or null key returns null, as
     * getTimesheetShiftValueByKey does for shift keys.
     */
    public static String getTimesheetCategoryValueByKey(String key) {
        for (String[] arr : TIMESHEET_INSERTION_TYPES) {
            if (arr[0].equals(key)) {
                return arr[1];
            }
        }
        return null;
    }

    public static final String[][] TIMESHEET_SHIFT_TYPES = {
            {"DAY_SHIFT", "1"},{"NIGHT_SHIFT", "2"}, {"MID_SHIFT", "3"}
    };

    public static String getTimesheetShiftValueByKey(String key) {
        for (String[] arr : TIMESHEET_SHIFT_TYPES) {
            if (arr[0].equals(key)) {
                return arr[1];
            }
        }
        return null;
    }

    /**
     * Subscribing twice keeps one entry, yet each call still posts a fresh callback with the
     * current state. The Handler binds to the calling thread's Looper, so this must run on such a
     * thread, and the callback runs there after the current message finishes.
     */
    public static void subscribe(UserDataSubscriber who) {
        if (!subscribers.contains(who)) {
            subscribers.add(who);
        }

        //deliver the current authentication data to subscribers
        //also prevent onUserAuthenticated to be called in subscriber's constructure
        new Handler().postDelayed(new Runnable() {
            public void run() {
                who.onUserAuthenticated(isAuthenticated);
            }
        }, 0);

    }

    public static void unsubscribe(UserDataSubscriber who) {
        subscribers.remove(who);
    }

    // A lost session (no logged-in user, e.g. the process was restarted on this screen) restarts the app from LoadingActivity
    public static boolean restartIfSessionLost(Activity activity) {
        // An authenticated session needs no action, and false tells the caller to carry on.
        if (isAuthenticated) return false;
        Intent toLoadingActivity = new Intent(activity, LoadingActivity.class);
        // Clearing the task removes this screen and any beneath it, so back navigation cannot
        // return to a screen that expects a user.
        toLoadingActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(toLoadingActivity);
        activity.finish();
        return true;
    }

    private static void clearUserData(Activity activity) {
        // Empty credentials overwrite the userInfo file and the in-memory email, password and
        // token. Without an activity, the application's files directory is used.
        writeUserProfile((activity != null ? activity : MMS_Application.get()).getFilesDir() + "", "", "", "");
        userid = -1;
        privilege = -1;
        workingStatus = -1;
        department = "";
        project = -1;

        projectLat = 0.0;
        projectLon = 0.0;

        projectTitle = "";
        projectNoonBreakMinutes = 0;
        projectDinnerBreakMinutes = 0;

        firstname = ""; lastname = ""; phone = ""; email = ""; visaExpDate = "";
        isAuthenticated = false;
    }
    
    public static void tryLogout(Activity activity, boolean negetiveLogout) {
        // Without a session there is nothing to clear, so subscribers are not told twice.
        if (!isAuthenticated) return;

        // Cleared before notifying, so each subscriber reads false and the reset getters.
        clearUserData(activity);
        //call the subscribers to update status
        for (UserDataSubscriber subscriber : subscribers) {
            subscriber.onUserAuthenticated(isAuthenticated);
        }

        // A null activity only clears state and notifies; no screen change happens.
        if (activity != null) {
            Intent toLoadingActivity = new Intent(activity, LoadingActivity.class);
            toLoadingActivity.putExtra(MMS_Application.FLAG_NEGATIVE_LOGOUT, negetiveLogout);
            activity.startActivity(toLoadingActivity);
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            activity.finish();
        }
    }

    public static void tryLogin(String email, String password,
                                   boolean manually,
                                   Context context,
                                   final Listener<String> listener,
                                   final ErrorListener errorListener) {

        // Subscribers hear about every attempt before the request is queued, including automatic
        // ones where manually is false.
        for (UserDataSubscriber subscriber : subscribers)
            subscriber.startingAuthentication();

        RequestQueue queue = MMS_Application.get().getRequestQueue();
        String url = getServerHost() + "login";

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("manually", manually? "1" : "0");


        MyStringRequest loginRequest = new MyStringRequest(Request.Method.POST, url, params,
                response -> {
                    // Start as empty objects so that, if parsing fails, the status lookup below
                    // throws, is caught and leaves responseStatus at -1, which reaches the default
                    // branch.
                    JSONObject resObj = new JSONObject();
                    JSONObject dataObj = new JSONObject();

                    int responseStatus = -1;
                    try{
                        resObj = new JSONObject(response);
                    } catch (Exception e) {
                        isAuthenticated = false;
                    }

                    try {
                        responseStatus = Integer.parseInt(resObj.getString("status"));
                    } catch(Exception e) {
                        isAuthenticated = false;
                    }


                    // 0 and 1001 both count as success. Any other status, including -1 from an
                    // unreadable response, ends unauthenticated.
                    switch(responseStatus) {
                        case 1001:
                        case 0: {
                            Log.d("", "+++++>isAuthenticated!!!");
                            // Set before the data object is read. If a field is missing or not
                            // numeric, the exception is only printed, the session stays
                            // authenticated and the profile fields stay unchanged.
                            isAuthenticated = true;
                            try {
                                dataObj = new JSONObject(response).getJSONObject("data");

                                // Numeric fields arrive as strings, so each goes through
                                // Integer.parseInt.
                                writeUserData(
                                        Integer.parseInt(dataObj.getString("user_id")),
                                        Integer.parseInt(dataObj.getString("privilege")),
                                        Integer.parseInt(dataObj.getString("workingStatus")),
                                        dataObj.getString("department"),
                                        Integer.parseInt(dataObj.getString("project")),
                                        dataObj.getString("firstName"),
                                        dataObj.getString("lastName"),
                                        dataObj.getString("phone"),
                                        dataObj.getString("email"),
                                        dataObj.getString("visaExpDate")
                                );


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        default:
                            isAuthenticated = false;
                    }

                    // The caller's listener gets the raw body before subscribers are notified, on
                    // every successful reply whatever its status.
                    if (listener != null){
                        listener.onResponse(response);
                    }

                    for (UserDataSubscriber subscriber : subscribers)
                        subscriber.onUserAuthenticated(isAuthenticated);
                },
                //Fail
                error -> {
                    // Network failures reach only the error listener. isAuthenticated and the
                    // subscribers are left as they were, so no onUserAuthenticated follows
                    // startingAuthentication.
                    if (errorListener != null)
                        errorListener.onErrorResponse(error);
                }
            );
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, Constants.REQUEST_RETRY_TIMES, 1.0f));
        queue.add(loginRequest);
    }

    /**
     * Reads email, password and token from three consecutive lines. A missing file, or one holding
     * only blank lines as clearUserData writes, leaves the fields as they are because hasNext
     * finds no token. With fewer than three lines, nextLine throws and the exception is printed,
     * while fields already read keep their new values.
     */
    public static void readUserProfile(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) return;
            try (Scanner s = new Scanner(f)) {
                if (s.hasNext()) {
                    email = s.nextLine();
                    password = s.nextLine();
                    token = s.nextLine();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Memory is updated before the file is touched, so the fields change even when writing fails.
     * The userInfo file under basePath is replaced, not appended to, and holds the three values on
     * separate lines without a trailing newline, the layout readUserProfile expects.
     */
    public static void writeUserProfile(String basePath, String email, String pwd, String token){
        File f = new File(basePath);

        UserData.email = email;
        UserData.password = pwd;
        UserData.token = token;

        try {
            File file = new File(f, "userInfo");
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.append(email);
            fileWriter.append("\n");
            fileWriter.append(pwd);
            fileWriter.append("\n");
            fileWriter.append(token);
            fileWriter.flush();
            fileWriter.close();

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Updates memory only; nothing here reaches the userInfo file.
     */
    public static void writeUserData(int userid, int privilege,
                              int workingstatus, String department,
                              int project,
                              String firstname, String lastname,
                              String phone, String email,
                              String visaExpDate) {
        UserData.userid = userid;
        UserData.privilege = privilege;
        UserData.workingStatus = workingstatus;
        UserData.department = department;
        UserData.project = project;
        UserData.firstname = firstname;
        UserData.lastname = lastname;
        UserData.phone = phone;
        UserData.email = email;
        UserData.visaExpDate = visaExpDate;
    }

    public static void updateUserData(String phone, String email, String visaExpDate) {
        UserData.phone = phone;
        UserData.email = email;
        UserData.visaExpDate = visaExpDate;
    }

    public static void setWorkingStatus(int workingStatus) {
        UserData.workingStatus = workingStatus;
    }

    public static String getUserid() {
        return String.valueOf(userid);
    }

    public static String getToken() {return token;}

    public static String getPassword() {return password;}

    public static double getProjectLat() {    return projectLat;}

    public static long getWorkZoneRadius() {return workZoneRadius;}

    public static void setWorkZoneRadius(long radius) {
        workZoneRadius = radius;
    }
    public static void setProjectLat(double lat) {
        projectLat = lat;
    }

    public static void setProjectLon(double lon) {
        projectLon = lon;
    }


    public static void setProjectTitle(String title) {UserData.projectTitle = title;}
    public static String getProjectTitle() {return UserData.projectTitle;}

    public static int getProjectNoonBreakMinutes() {return projectNoonBreakMinutes;}
    public static void setProjectNoonBreakMinutes(int minutes) {
        projectNoonBreakMinutes = minutes;
    }

    public static int getProjectDinnerBreakMinutes() {return projectDinnerBreakMinutes;}
    public static void setProjectDinnerBreakMinutes(int minutes) {
        projectDinnerBreakMinutes = minutes;
    }

    public static double getProjectLon() {
        return projectLon;
    }

    public static int getPrivilege() {
        return privilege;
    }

    public static int getWorkingStatus() {
        return workingStatus;
    }

    public static String getDepartment() {
        return department;
    }

    public static int getProject() {
        return project;
    }

    public static String getFirstname() {
        return firstname;
    }

    public static String getLastname() {
        return lastname;
    }

    public static String getPhone() {
        return phone;
    }

    public static String getEmail() {
        return email;
    }

    public static String getVisaExpDate() {
        return visaExpDate;
    }

    public static Map getCurrProjectObject() { return currProjectObject; }

    public static void setCurrProjectObject(Map projectObject) {
        UserData.currProjectObject = projectObject;
    }

    public static String getServerHost() {
        return System.getProperty("bms.server", serverHost);
    }

    /**
     * Callbacks used by tryLogin: Listener receives the raw response body on success and
     * ErrorListener the Volley error on failure; either may be null.
     */
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {

        void onErrorResponse(VolleyError error);
    }
}
