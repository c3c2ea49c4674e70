/*
 * Sets up process-wide services and exposes them through a static instance. onCreate records the
 * instance and prepares the utility class, the default shared preferences and one Volley request
 * queue. It also sets the map SDK privacy flags when Utility.ifSupportGoogleService returns false.
 * checkSessionCookie saves cookies from response headers into those preferences, and
 * addSessionCookie writes them back into outgoing headers along with the platform name and token.
 * checkAuthentication reads a response's status to flag an invalid token or start a silent
 * re-login.
 */
package com.zalsatix.bms;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.ServiceSettings;
import com.android.volley.Header;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Application class holding the request queue, session cookies and token checks.
 */
public class MMS_Application extends Application {
    public static final String EVENT_INVALID_TOKEN = "EVENT_INVALID_TOKEN";
    public static final String FLAG_NEGATIVE_LOGOUT = "FLAG_NEGATIVE_LOGOUT";
    private final static String SET_COOKIE_KEY = "Set-Cookie";
    private final static String COOKIE_KEY = "Cookie";
    private RequestQueue _requestQueue;
    private SharedPreferences _preferences;
    /**
     * Set false on status 1013, and back to true by any other parsed status in
     * checkAuthentication.
     */
    public boolean isValidToken = true;

    // a singleton approach is applied here
    private static MMS_Application _instance;

    /**
     * Returns null until onCreate has run.
     */
    public static MMS_Application get() {
        return _instance;
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that anything later in onCreate can already reach the instance through
        // get().
        _instance = this;
        //Init the util class
        Utility.setupContext(this);
        _preferences = PreferenceManager.getDefaultSharedPreferences(this);
        _requestQueue = Volley.newRequestQueue(this);

        if (!Utility.ifSupportGoogleService()) {
            AMapLocationClient.updatePrivacyShow(this, true, true);
            AMapLocationClient.updatePrivacyAgree(this, true);
            MapsInitializer.updatePrivacyShow(this, true, true);
            MapsInitializer.updatePrivacyAgree(this, true);
            ServiceSettings.updatePrivacyShow(this, true, true);
            ServiceSettings.updatePrivacyAgree(this, true);
        }
    }

    /**
     * get requestQueue
     *
     * @return the shared request queue
     */
    public RequestQueue getRequestQueue() {
        return _requestQueue;
    }


    /**
     * Get cookie from the headers.
     *
     * @param headers
     */
    public final void checkSessionCookie(List<Header> headers) {
        SharedPreferences.Editor editor = _preferences.edit();
        for (Header header : headers) {
            // Header names are compared case-sensitively, so a header named "set-cookie" is not
            // stored.
            if (header.getName().equals(SET_COOKIE_KEY)) {
                // Keeps only the name=value pair before the first ';' and stores it under "Cookie"
                // plus the cookie name. A header "sid=abc; Path=/" is saved as "sid=abc" under
                // "Cookiesid", and a later cookie with the same name replaces it.
                String cookie = header.getValue().split(";")[0];
                String cookieKey = COOKIE_KEY + cookie.split(";")[0].split("=")[0];
                editor.putString(cookieKey, cookie);
            }
        }
        editor.apply();
    }

    /**
     * Add cookie to the headers.
     *
     * @param headers
     */
    public final void addSessionCookie(Map<String, String> headers) {
        StringBuilder builder = new StringBuilder();
        // Every preference whose key starts with "Cookie" is joined, so two cookies give "sid=abc;
        // lang=en; " with a trailing separator, and none gives an empty header.
        for (Map.Entry<String, ?> entry : _preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(COOKIE_KEY)) {
                builder.append(entry.getValue().toString());
                builder.append("; ");
            }
        }
        headers.put(COOKIE_KEY, builder.toString());
        headers.put("plat", "Android");
        headers.put("token", UserData.getToken());
    }

    /**
     * Read user's token(kind of session id) from disk or memory.
     */
    public String readUserToken(String fileName) {
        // The in-memory token takes precedence; the file is read only when that token is null or
        // empty.
        String token = UserData.getToken();
        if ((token != null) && (!token.isEmpty())) {
            return token;
        }

        try {
            File auth_file = new File(fileName);
            if (!auth_file.exists())
                return null;
            try (Scanner s = new Scanner(auth_file)) {
                // The token is stored on the third line of the file.
                if (s.hasNext()) {
                    // If the file has fewer than three lines, nextLine throws and the catch below
                    // returns null.
                    s.nextLine();
                    s.nextLine();
                    token = s.nextLine();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            token = null;
        }

        return token;
    }

    /**
     * checkAuthentication
     *
     * @param jsonResponse
     * @return false if the token is invalid or a new login was started
     */
    public boolean checkAuthentication(JSONObject jsonResponse) {
        try {
            // A missing or non-numeric status ends in the catch, which returns true, so such
            // responses count as authenticated.
            int statusCode = Integer.parseInt(jsonResponse.getString("status"));

            // 1013 marks the token invalid and broadcasts EVENT_INVALID_TOKEN for any registered
            // receiver.
            if (statusCode == 1013) {
                isValidToken = false;
                Intent authErrorIntent = new Intent(EVENT_INVALID_TOKEN);
                sendBroadcast(authErrorIntent);
                return false;
            } else if (statusCode == 600) {
                // 600 starts a login with the saved credentials. Both callbacks are empty, so the
                // result is ignored and the caller gets false at once.
                UserData.tryLogin(UserData.getEmail(), UserData.getPassword(), false, this, response -> {

                }, error -> {

                });
                return false;
            } else {
                isValidToken = true;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
