/*
 * Finds the user's eligible timesheets from the last UNALLOCATED_LOOKBACK_DAYS local days that
 * still need hours allocated, using two network steps. check widens the date window by one day on
 * each side and fetches the timesheets. It keeps rows that are allocatable, meet the minimum hours
 * and fall inside the window by local date, and marks those with a zero allocated total. It then
 * asks HoursApi.mine for approval rows over the same widened range and also marks rejected entries
 * that have no pending or approver-signed approved row under the same key. finish returns the
 * marked vouchers sorted by sortKey.
 */
package com.zalsatix.bms.ui.hours;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zalsatix.bms.Constants;
import com.zalsatix.bms.MMS_Application;
import com.zalsatix.bms.MyStringRequest;
import com.zalsatix.bms.Timesheet;
import com.zalsatix.bms.UserData;
import com.zalsatix.bms.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 「未分配的工时条」：近 UNALLOCATED_LOOKBACK_DAYS 天（含今天，本地日期）内的合格条
 * （is_allocatable + Constants.meetsMinAllocatableHours(total_work_time)），
 * 其中已分配金额为 0 的算未分配；被退回（REJECTED）且之后没有 PENDING 或已审批（approved_by 非空）记录的也算未分配。
 *
 * 审批记录通过一次 HoursApi.mine 整段日期查询取得。
 */
public final class UnallocatedHours {

    /** 往回看几天（含今天）。 */
    public static final int UNALLOCATED_LOOKBACK_DAYS = 30;

    /**
     * Receives the outcome of check: null when the timesheet request fails or its body cannot be
     * parsed, and an empty list when the server status is non-zero or no row qualifies.
     */
    public interface Callback {
        /** 返回「未分配」的合格工时条（按 sortKey 升序）。null = 查询失败。 */
        void onResult(List<Voucher> unallocated);
    }

    /**
     * One eligible timesheet row, reduced to the fields needed for window filtering, sorting and
     * building voucher extras.
     */
    public static class Voucher {
        /**
         * Built with String.valueOf on the raw "id", so a missing id becomes the text "null". It
         * is the key used in unallocatedIds and when matching approval rows.
         */
        public String timesheetId;
        /** 过滤比较用：本地打卡日 YYYY-MM-DD。 */
        public String localDate;
        /** 合格总工时。 */
        public double totalWorkTime;
        /** 项目代码。 */
        public String projUsNum = "";
        /** 项目名称。 */
        public String projName = "";
        /** 原始 punch_date。 */
        public String rawPunchDate;
        /** 排序用：本地打卡时间，无则本地日期。 */
        public String sortKey;

        /**
         * Writes the fields back under their server names. If any put throws, the exception is
         * swallowed and the keys after it are left out.
         */
        public JSONObject toVoucherExtra() {
            JSONObject e = new JSONObject();
            try {
                e.put("timesheet_id", timesheetId);
                e.put("punch_date", rawPunchDate);
                e.put("total_work_time", totalWorkTime);
                e.put("proj_us_num", projUsNum);
                e.put("proj_name", projName);
            } catch (Exception ignored) {
            }
            return e;
        }
    }

    private UnallocatedHours() {
    }

    /**
     * Maps a missing key, a JSON null and the literal text "null" all to "", so callers can use
     * isEmpty and length without null checks.
     */
    private static String text(JSONObject o, String key) {
        if (o == null || o.isNull(key)) return "";
        String v = o.optString(key, "");
        return v == null || "null".equals(v) ? "" : v;
    }

    /**
     * Accepts a number or a numeric string: it tries optDouble first, then parses the trimmed
     * text. Missing, null or unparsable values give 0, so "abc" yields 0.
     */
    private static double number(JSONObject o, String key) {
        if (o == null || o.isNull(key)) return 0;
        double v = o.optDouble(key, Double.NaN);
        if (!Double.isNaN(v)) return v;
        try {
            return Double.parseDouble(text(o, key).trim());
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Asynchronous: the callback is invoked from the request listeners, never before this method
     * returns.
     */
    public static void check(Context context, Callback callback) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar endC = Calendar.getInstance();
        Calendar beginC = (Calendar) endC.clone();
        // 起始日：含今天共 UNALLOCATED_LOOKBACK_DAYS 天。
        beginC.add(Calendar.DAY_OF_MONTH, -(UNALLOCATED_LOOKBACK_DAYS - 1));
        // The bounds are zero-padded yyyy-MM-dd strings, so a plain String.compareTo orders them
        // the same way as dates. With 30 days, beginD is today minus 29 days.
        String beginD = fmt.format(beginC.getTime());
        String endD = fmt.format(endC.getTime());

        // 查询范围前后各多取一天，之后再按本地日期过滤。
        Calendar rawBeginC = (Calendar) beginC.clone();
        rawBeginC.add(Calendar.DAY_OF_MONTH, -1);
        Calendar rawEndC = (Calendar) endC.clone();
        rawEndC.add(Calendar.DAY_OF_MONTH, 1);
        String rawBegin = fmt.format(rawBeginC.getTime());
        String rawEnd = fmt.format(rawEndC.getTime());

        // The start gets 00:00:00 and the end gets 23:59:59, so both padding days are fetched in
        // full.
        String url = UserData.getServerHost() + "usertimesheets?startDate="
                + Utility.encodeURLParams(rawBegin + " 00:00:00") + "&endDate="
                + Utility.encodeURLParams(rawEnd + " 23:59:59");

        MyStringRequest req = new MyStringRequest(com.android.volley.Request.Method.GET, url, null,
                response -> {
                    // out holds every eligible voucher inside the window. unallocatedIds collects
                    // the ids judged unallocated so far, and the approval step may add more.
                    List<Voucher> out = new ArrayList<>();
                    Set<String> unallocatedIds = new HashSet<>();
                    try {
                        JSONObject r = new JSONObject(response);
                        // A missing or non-zero status is reported as an empty list rather than
                        // null, so callers cannot tell it apart from "nothing to allocate".
                        if (r.optInt("status", -1) != 0) {
                            callback.onResult(new ArrayList<>());
                            return;
                        }
                        JSONArray arr = r.optJSONArray("data");
                        for (int i = 0; arr != null && i < arr.length(); i++) {
                            JSONObject it = arr.optJSONObject(i);
                            // Skips non-object entries and rows whose is_allocatable flag is false
                            // or absent.
                            if (it == null || !it.optBoolean("is_allocatable", false)) continue;
                            double tot = number(it, "total_work_time");
                            if (!Constants.meetsMinAllocatableHours(tot)) continue;

                            Voucher v = new Voucher();
                            v.timesheetId = String.valueOf(it.opt("id"));
                            v.rawPunchDate = text(it, "punch_date");
                            // The first ten characters of the converted timestamp give the local
                            // date that is compared against the window.
                            String localDt = Timesheet.utcToLocal(v.rawPunchDate,
                                    text(it, "actual_start_time"));
                            // 本地日期取转换后时间的日期部分，转换失败时退回 punch_date
                            v.localDate = (localDt != null && localDt.length() >= 10)
                                    ? localDt.substring(0, 10)
                                    : (v.rawPunchDate.length() >= 10 ? v.rawPunchDate.substring(0, 10) : v.rawPunchDate);
                            // The full local timestamp is preferred so that vouchers on the same
                            // day sort by time; otherwise sorting falls back to the date.
                            v.sortKey = (localDt != null) ? localDt : v.localDate;

                            // 只取近 UNALLOCATED_LOOKBACK_DAYS 天内（本地日期）。
                            if (v.localDate.compareTo(beginD) < 0 || v.localDate.compareTo(endD) > 0) continue;

                            v.totalWorkTime = tot;
                            v.projUsNum = text(it, "proj_us_num");
                            v.projName = text(it, "proj_name");
                            out.add(v);
                            // Amounts below 0.005 count as nothing allocated, which absorbs
                            // rounding: 0.004 is marked unallocated, while 0.01 is not.
                            if (number(it, "allocated_total") < 0.005) {
                                unallocatedIds.add(v.timesheetId);
                            }
                        }
                    } catch (Exception e) {
                        callback.onResult(null);
                        return;
                    }

                    // The approval query is skipped when no voucher qualified.
                    if (out.isEmpty()) {
                        callback.onResult(new ArrayList<>());
                        return;
                    }

                    // Queries the same widened range; the callbacks below keep extending the
                    // unallocatedIds set captured from this response.
                    HoursApi.mine(context, rawBegin, rawEnd, null, new HoursApi.Callback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            Set<String> suppress = new HashSet<>();
                            Set<String> redeemed = new HashSet<>();
                            JSONArray rows = res.optJSONArray("rows");
                            for (int i = 0; rows != null && i < rows.length(); i++) {
                                JSONObject row = rows.optJSONObject(i);
                                if (row == null) continue;
                                // An approval row is keyed by source_timesheet_id, then
                                // timesheet_id, then "d:" plus its punch_date. A row with none of
                                // these gets the key "d:".
                                String key = text(row, "source_timesheet_id");
                                if (key.isEmpty()) key = text(row, "timesheet_id");
                                if (key.isEmpty()) key = "d:" + text(row, "punch_date");
                                String state = text(row, "state");
                                // One key can land in both sets when it has a rejected row and
                                // also a pending or approved row.
                                if ("REJECTED".equals(state)) {
                                    suppress.add(key);
                                }
                                // 有「PENDING」或「已审批且 approved_by 非空」 → 视作已重新申请。
                                if ("PENDING".equals(state)
                                        || ("APPROVED".equals(state)
                                        && !text(row, "approved_by").isEmpty())) {
                                    redeemed.add(key);
                                }
                            }
                            // Each voucher is checked by its id and by "d:" plus the first ten
                            // characters of its punch_date. For example, a rejected id that also
                            // has a PENDING row under its date key is redeemed, so it is not
                            // added. Vouchers already marked for a zero allocation stay marked
                            // either way.
                            for (Voucher v : out) {
                                String dateK = "d:" + (v.rawPunchDate.length() >= 10
                                        ? v.rawPunchDate.substring(0, 10) : v.rawPunchDate);
                                boolean sup = suppress.contains(v.timesheetId)
                                        || suppress.contains(dateK);
                                boolean red = redeemed.contains(v.timesheetId)
                                        || redeemed.contains(dateK);
                                if (sup && !red) {
                                    unallocatedIds.add(v.timesheetId);
                                }
                            }
                            finish(out, unallocatedIds, callback);
                        }

                        @Override
                        public void onError(int code, String message, String reason) {
                            // 审批记录查询失败 → 只按已分配金额判断。
                            finish(out, unallocatedIds, callback);
                        }
                    });
                }, error -> callback.onResult(null));
        // Makes a single attempt: the timeout comes from Constants, with zero retries and a
        // backoff multiplier of 1.
        req.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, 0, 1));
        // Uses the application's shared queue when MMS_Application.get() is non-null; otherwise it
        // builds a new Volley queue from the given context.
        RequestQueue queue = MMS_Application.get() != null
                ? MMS_Application.get().getRequestQueue() : Volley.newRequestQueue(context);
        queue.add(req);
    }

    /**
     * Keeps the vouchers whose id is marked, in out's order, then sorts them ascending by sortKey
     * string. Collections.sort is stable, so equal keys keep that order.
     */
    private static void finish(List<Voucher> out, Set<String> unallocatedIds, Callback callback) {
        List<Voucher> unallocated = new ArrayList<>();
        for (Voucher v : out) {
            if (unallocatedIds.contains(v.timesheetId)) {
                unallocated.add(v);
            }
        }
        Collections.sort(unallocated, (a, b) -> a.sortKey.compareTo(b.sortKey));
        callback.onResult(unallocated);
    }

    /** 按本地打卡日去重计数。 */
    public static int dayCount(List<Voucher> unallocated) {
        // Vouchers that share a localDate count once, so three vouchers on two days give 2.
        Set<String> days = new HashSet<>();
        for (Voucher v : unallocated) days.add(v.localDate);
        return days.size();
    }
}
