/*
 * Keeps a per-user, newest-first list of job/subject pairs in default SharedPreferences as a JSON
 * array of {j, s, t} objects. record puts the new pair first, copies the older entries except that
 * same pair, and stops at MAX_ENTRIES. The readers walk the stored order, so their first match is
 * the newest. A missing or unparsable stored value reads as an empty list.
 */
package com.zalsatix.bms.ui.voucher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalsatix.bms.UserData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 最近使用的分配（每个用户最多 10 条，存于 recent_alloc_<userid>）。 */
final class RecentAllocations {

    private static final String PREF_PREFIX = "recent_alloc_";
    private static final int MAX_ENTRIES = 10;

    private RecentAllocations() {
    }

    /**
     * The key is built from the current UserData.getUserid() on each call, so switching users
     * switches to a different list.
     */
    private static String key() {
        return PREF_PREFIX + UserData.getUserid();
    }

    private static JSONArray load(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return new JSONArray(prefs.getString(key(), "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    static void record(Context context, String jobCode, String subjectCode) {
        if (context == null || jobCode == null || jobCode.isEmpty()) return;
        // A blank subject is stored as "0"; recentSubjects skips it and lastSubjectFor returns it.
        if (subjectCode == null || subjectCode.isEmpty()) subjectCode = "0";
        JSONArray old = load(context);
        JSONArray now = new JSONArray();
        try {
            JSONObject row = new JSONObject();
            row.put("j", jobCode);
            row.put("s", subjectCode);
            row.put("t", System.currentTimeMillis());
            now.put(row);
            // Drops any older copy of the same pair, so recording it again moves it to the front:
            // [A/1, B/2] followed by record B/2 gives [B/2, A/1].
            for (int i = 0; i < old.length() && now.length() < MAX_ENTRIES; i++) {
                JSONObject it = old.optJSONObject(i);
                if (it == null) continue;
                if (jobCode.equals(it.optString("j")) && subjectCode.equals(it.optString("s"))) continue;
                now.put(it);
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(key(), now.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Distinct non-blank job codes, newest first.
     */
    static List<String> recentJobCodes(Context context) {
        List<String> out = new ArrayList<>();
        JSONArray arr = load(context);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject it = arr.optJSONObject(i);
            if (it == null) continue;
            String j = it.optString("j", "");
            if (!j.isEmpty() && !out.contains(j)) out.add(j);
        }
        return out;
    }

    /**
     * Distinct subjects, newest first, with "0" and blanks excluded.
     */
    static List<String> recentSubjects(Context context) {
        List<String> out = new ArrayList<>();
        JSONArray arr = load(context);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject it = arr.optJSONObject(i);
            if (it == null) continue;
            String s = it.optString("s", "0");
            if (!"0".equals(s) && !s.isEmpty() && !out.contains(s)) out.add(s);
        }
        return out;
    }

    /**
     * Returns the subject of the newest entry for jobCode, using "0" when it is blank, and null
     * when that job was never recorded.
     */
    static String lastSubjectFor(Context context, String jobCode) {
        JSONArray arr = load(context);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject it = arr.optJSONObject(i);
            if (it == null) continue;
            if (jobCode.equals(it.optString("j", ""))) {
                String s = it.optString("s", "0");
                return s.isEmpty() ? "0" : s;
            }
        }
        return null;
    }
}
