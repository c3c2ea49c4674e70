package com.zalsatix.bms.ui.timesheet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.zalsatix.bms.Constants;
import com.zalsatix.bms.DetailActivity;
import com.zalsatix.bms.MMS_Application;
import com.zalsatix.bms.MyStringRequest;
import com.zalsatix.bms.R;
import com.zalsatix.bms.Timesheet;
import com.zalsatix.bms.UserData;
import com.zalsatix.bms.Utility;
import com.zalsatix.bms.databinding.FragmentTimesheetBinding;
import com.zalsatix.bms.ui.MMSFragment;
import com.zalsatix.bms.ui.voucher.VoucherAllocationActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Month calendar of the user's timesheets. It subscribes to UserData in the constructor, so auth
 * callbacks can arrive before a view exists, and each callback checks binding first.
 */
public class TimesheetFragment extends MMSFragment implements UserData.UserDataSubscriber {
    public TimesheetFragment(Context c)
    {
        super(c);
        UserData.subscribe(this);
    }

    /**
     * Static reference to the last Timesheet fragment whose view was created.
     */
    private static TimesheetFragment sharedTimesheetFragment;

    /**
     * Static helper function for other places to request a new load of timesheets.
     */
    public static void requestTimesheetUpdate()
    {
        // No timesheet view has been created yet, so there is nothing to reload.
        if(sharedTimesheetFragment == null)return;

        // getTimesheets returns without a request if this fragment's view has since been
        // destroyed.
        sharedTimesheetFragment.getTimesheets();
    }

    private FragmentTimesheetBinding binding;
    private TimesheetViewModel timesheetViewModel;

    // --- Calendar state.
    /** First day of the month currently shown by the calendar (always pinned to day 1). */
    private final Calendar visibleMonth = Calendar.getInstance();
    /** Date key ("yyyy-MM-dd") of the day shown in the day-detail card below the calendar. */
    private String selectedDate = "";
    /** Timesheet records bucketed by their punch date. */
    private final Map<String, List<Timesheet>> recordsByDate = new HashMap<>();
    /** Day cells of the visible month; blank strings pad the grid up to the start weekday. */
    private final List<String> dayCells = new ArrayList<>();

    private CalendarAdapter calendarAdapter;

    private static final String DATE_KEY_FORMAT = "yyyy-MM-dd";

    /** Set true once onCreateView has run. */
    private boolean createReady = false;
    /** Set by gotoTodayAndAllocate(): after the load, auto-open allocation for today's allocatable timesheet. */
    private boolean pendingAutoAllocate = false;

    @Override
    public void startingAuthentication() {
        if(this.binding == null)return;
        startLoading(binding.getRoot(), binding.progressView);
    }

    @Override
    public void onUserAuthenticated(boolean authenticated) {
        if(this.binding == null)return;
        stopLoading(binding, binding.progressView);

        // Load data only once onCreateView has run.
        if(authenticated && createReady)getTimesheets();
        else
        {
            // On logout or failed authentication, records are dropped so the calendar shows no
            // earlier data.
            recordsByDate.clear();
            refreshCalendar();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        timesheetViewModel =
                new ViewModelProvider(this).get(TimesheetViewModel.class);

        binding = FragmentTimesheetBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        // Pinning to day 1 keeps month arithmetic from clamping. Adding a month to the 31st would
        // land on the 28th–30th, and buildDayCells reads the weekday of the 1st.
        normalizeToMonthStart(visibleMonth);
        selectedDate = todayKey();
        calendarAdapter = new CalendarAdapter();
        // Seven columns, one per weekday, starting Monday to match buildDayCells.
        binding.calGrid.setLayoutManager(new GridLayoutManager(getContext(), 7));
        binding.calGrid.setAdapter(calendarAdapter);
        binding.calPrevBtn.setOnClickListener(v -> shiftMonth(-1));
        binding.calNextBtn.setOnClickListener(v -> shiftMonth(1));
        binding.calTodayBtn.setOnClickListener(v -> {
            Calendar today = Calendar.getInstance();
            normalizeToMonthStart(today);
            // In the same month the loaded data already covers today, so only the selection
            // changes and no request is sent.
            boolean sameMonth = today.get(Calendar.YEAR) == visibleMonth.get(Calendar.YEAR)
                    && today.get(Calendar.MONTH) == visibleMonth.get(Calendar.MONTH);
            selectedDate = todayKey();
            if(sameMonth)refreshCalendar();
            else
            {
                // The final field is updated in place because it cannot be reassigned.
                visibleMonth.setTimeInMillis(today.getTimeInMillis());
                getTimesheets();
            }
        });
        // Cells are built before the fetch so the grid has its shape while loading.
        buildDayCells();

        getTimesheets();
        // Set after the first fetch. Later auth events reload only from here on.
        createReady = true;
        // Makes this fragment the target of requestTimesheetUpdate.
        sharedTimesheetFragment = this;

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Callbacks that arrive after the view is gone see null and return early.
        binding = null;
    }

    /** Reload the timesheet list. */
    public void refreshView()
    {
        getTimesheets();
    }

    private void retryViewShow(String message)
    {
        Utility.generalDialog(getString(R.string.error_title), message, requireContext());
    }

    /** Pin a calendar instance to the first day of its month at midnight. */
    private static void normalizeToMonthStart(Calendar c)
    {
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /** Today as a "yyyy-MM-dd" key in the device's local timezone. */
    private static String todayKey()
    {
        // Locale.US keeps the digits ASCII so keys compare equal to the grid keys. The device's
        // default timezone applies.
        return new SimpleDateFormat(DATE_KEY_FORMAT, Locale.US).format(Calendar.getInstance().getTime());
    }

    /**
     * Move the view to today's month and auto-open allocation for
     * today's allocatable timesheet once data loads.
     */
    public void gotoTodayAndAllocate()
    {
        // The flag is kept even without a view, so the first successful load after onCreateView
        // consumes it.
        pendingAutoAllocate = true;
        Calendar today = Calendar.getInstance();
        normalizeToMonthStart(today);
        selectedDate = todayKey();
        visibleMonth.setTimeInMillis(today.getTimeInMillis());
        // Without a view, the month and selection set above stay for onCreateView to use.
        if(binding == null)return;
        getTimesheets();
    }

    /** Open allocation for today if {@link #gotoTodayAndAllocate()} was requested. */
    private void consumePendingAutoAllocate()
    {
        if(!pendingAutoAllocate)return;
        // Cleared before opening allocation, so later reloads do not open it again.
        pendingAutoAllocate = false;
        // This uses today's key, not selectedDate. If nothing qualifies, enterAllocation does
        // nothing.
        enterAllocation(allocatableRecordsFor(todayKey()));
    }

    /** Move the visible month and reload its month-range data. */
    private void shiftMonth(int delta)
    {
        // Because visibleMonth stays on day 1, adding months never clamps the day.
        visibleMonth.add(Calendar.MONTH, delta);
        // The selection moves to the 1st of the new month.
        selectedDate = new SimpleDateFormat(DATE_KEY_FORMAT, Locale.US).format(visibleMonth.getTime());
        getTimesheets();
    }

    /** (Re)build the day-cell strings for the visible month, padded to start on Monday. */
    private void buildDayCells()
    {
        dayCells.clear();
        // Works on a clone so visibleMonth stays on day 1.
        Calendar work = (Calendar) visibleMonth.clone();
        // The grid starts on Monday: Calendar.DAY_OF_WEEK is Sun=1..Sat=7, so offset is (dow+5)%7.
        int leadingBlanks = (work.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Example: a month starting on Wednesday gives DAY_OF_WEEK 4, so (4+5)%7 = 2 blanks. A
        // Sunday start gives (1+5)%7 = 6.
        for(int i = 0; i < leadingBlanks; i++)dayCells.add("");
        // 28 to 31 depending on month and year. Setting days in that range never leaves the month.
        int days = work.getActualMaximum(Calendar.DAY_OF_MONTH);
        SimpleDateFormat keyFormat = new SimpleDateFormat(DATE_KEY_FORMAT, Locale.US);
        for(int d = 1; d <= days; d++)
        {
            work.set(Calendar.DAY_OF_MONTH, d);
            dayCells.add(keyFormat.format(work.getTime()));
        }
    }

    /**
     * Requests the visible month's records and re-renders. Without a view it returns without a
     * request.
     */
    public void getTimesheets()
    {
        // The fragment can outlive its view, so every callback
        // guards against torn-down bindings.
        if(this.binding == null)return;
        startLoading(binding.getRoot(), binding.progressView);

        // Fetch only the visible month, padded one day either side.
        Calendar startCal = (Calendar) visibleMonth.clone();
        // The range runs from the day before the 1st to the day after next month's 1st. For a
        // 30-day month that spans 32 days of local midnights.
        startCal.add(Calendar.DAY_OF_MONTH, -1);
        Calendar endCal = (Calendar) visibleMonth.clone();
        endCal.add(Calendar.MONTH, 1);
        endCal.add(Calendar.DAY_OF_MONTH, 1);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Bounds are sent as UTC, so a local midnight can fall on the neighbouring UTC day. In
        // UTC+9, local 00:00 on the 1st formats as 15:00 the day before. The one-day padding keeps
        // edge days inside the range.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String requestURL = UserData.getServerHost() + "usertimesheets?startDate="
                + Utility.encodeURLParams(dateFormat.format(startCal.getTime()))
                + "&endDate=" + Utility.encodeURLParams(dateFormat.format(endCal.getTime()));

        RequestQueue queue = MMS_Application.get().getRequestQueue();
        MyStringRequest request = new MyStringRequest(Request.Method.GET, requestURL, null, response -> {
            if(this.binding == null)return;

            try {
                JSONObject jsonResponse = new JSONObject(response);
                // A missing status becomes -1, which parseResponse reports as an error.
                parseResponse(jsonResponse.optInt("status", -1), jsonResponse);
            } catch (Exception e) {
                // Unparsable JSON leaves recordsByDate as it was, so the previous records stay on
                // screen.
                retryViewShow(getString(R.string.error_retry_hint));
            }

            // The calendar re-renders and the spinner stops even after a parse error.
            refreshCalendar();
            stopLoading(binding, binding.progressView);
            // Runs after the render so today's records are already bucketed.
            consumePendingAutoAllocate();
        }, error -> {
            if(this.binding == null)return;

            retryViewShow(getString(R.string.timeout_hint));
            stopLoading(binding, binding.progressView);
            // A failed load cancels the pending auto-allocation, so a later reload does not open
            // it unexpectedly.
            pendingAutoAllocate = false;
        });

        // Timeout 10000 ms, 3 retries, backoff multiplier 1.0. That is up to 4 attempts of 10 s
        // each.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, Constants.REQUEST_RETRY_TIMES, 1.0f));

        queue.add(request);
    }

    /** Parse the timesheet endpoint response into {@link #recordsByDate} buckets. */
    private void parseResponse(int status, JSONObject jsonResponse)
    {
        // Cleared first, so a non-zero status leaves the calendar empty. A failure mid-array keeps
        // the entries parsed before it.
        recordsByDate.clear();
        if(status == 0)
        {
            try {
                JSONArray timesheetsArray = jsonResponse.getJSONArray("data");
                for(int i = 0; i < timesheetsArray.length(); i++)
                {
                    JSONObject timesheetSet = timesheetsArray.getJSONObject(i);
                    // Old key is "cetagory" (typo); fall back to "category" if absent.
                    int category = timesheetSet.isNull("cetagory") ? timesheetSet.optInt("category", 0)
                            : timesheetSet.optInt("cetagory", timesheetSet.optInt("category", 0));
                    String commentStr = timesheetSet.optString("comment", "");
                    // org.json's optString returns the text "null" for a JSON null.
                    if("null".equals(commentStr))commentStr = "N/A";

                    // Several numeric fields arrive as strings and go through
                    // parseDouble/parseInt. A non-numeric value throws, and the catch below skips
                    // all remaining entries.
                    Timesheet timesheet = new Timesheet(
                            timesheetSet.optString("punch_date", ""),
                            timesheetSet.optString("punch_out_date", ""),
                            timesheetSet.optString("actual_start_time", ""),
                            timesheetSet.optString("actual_end_time", ""),
                            timesheetSet.optString("regulated_start_time", ""),
                            timesheetSet.optString("regulated_end_time", ""),
                            timesheetSet.optDouble("accounting_work_time", 0.0),
                            Double.parseDouble(timesheetSet.optString("total_work_time", "0")),
                            Double.parseDouble(timesheetSet.optString("total_break_time", "0")),
                            Integer.parseInt(timesheetSet.optString("incomplete", "0")),
                            Integer.parseInt(timesheetSet.optString("status", "0")),
                            category, commentStr,
                            Integer.parseInt(timesheetSet.optString("id", "0")));

                    // Allocation fields; defaults apply when absent.
                    timesheet.setVoucherInfo(
                            timesheetSet.optBoolean("is_allocatable", false),
                            timesheetSet.optBoolean("is_fully_allocated", false),
                            timesheetSet.optDouble("allocated_total", 0.0),
                            timesheetSet.optString("proj_us_num", ""),
                            timesheetSet.optString("proj_name", ""));

                    // Buckets are keyed by getPunchDate. Only keys in yyyy-MM-dd form match grid
                    // cells and selectedDate.
                    String key = timesheet.getPunchDate();
                    List<Timesheet> bucket = recordsByDate.get(key);
                    if(bucket == null)
                    {
                        bucket = new ArrayList<>();
                        recordsByDate.put(key, bucket);
                    }
                    bucket.add(timesheet);
                }
            } catch (Exception e) {
                retryViewShow(getString(R.string.error_retry_hint));
            }
        }
        else if(status != 1013)
        {
            // Status 1013 leaves the calendar empty without a dialog. Any other non-zero status
            // shows the error.
            retryViewShow(getString(R.string.error_retry_hint));
        }
    }

    /** Rebuild the calendar grid and the day-detail card from current state. */
    private void refreshCalendar()
    {
        if(binding == null)return;
        buildDayCells();
        // MONTH is zero-based, so index 2 shows as ".03".
        binding.calMonthLabel.setText(String.format(Locale.US, "%d.%02d",
                visibleMonth.get(Calendar.YEAR), visibleMonth.get(Calendar.MONTH) + 1));
        // A full refresh is needed because the blank padding and the cell count change from month
        // to month.
        calendarAdapter.notifyDataSetChanged();
        renderSelectedDay();
    }

    private List<Timesheet> recordsFor(String dateKey)
    {
        List<Timesheet> day = recordsByDate.get(dateKey);
        // Days without records get a new empty list. Adding to it does not store anything in the
        // map.
        return day == null ? new ArrayList<>() : day;
    }

    /** Render the day-detail card for {@link #selectedDate}. */
    private void renderSelectedDay()
    {
        if(binding == null)return;
        List<Timesheet> dayRecords = recordsFor(selectedDate);

        binding.dayTitle.setText(selectedDate);
        // Removes rows from the previous render before adding the current day's rows.
        binding.dayRecords.removeAllViews();

        double total = 0.0;
        for(Timesheet t : dayRecords)total += t.getAccountingTotal();
        List<Timesheet> actionable = allocatableRecordsFor(selectedDate);

        // Example: two records of 3.5h and 4h show "2 · 7.50h".
        binding.daySummary.setText(dayRecords.isEmpty() ? ""
                : String.format(Locale.US, "%d · %.2fh", dayRecords.size(), total));
        binding.dayEmptyNote.setVisibility(dayRecords.isEmpty() ? View.VISIBLE : View.GONE);

        for(Timesheet t : dayRecords)binding.dayRecords.addView(buildRecordRow(t));

        // The allocate button shows only when the selected day has an allocatable timesheet;
        // with several records, let the user choose which one to allocate.
        if(actionable.isEmpty())
        {
            binding.dayAllocateBtn.setVisibility(View.GONE);
        }
        else
        {
            binding.dayAllocateBtn.setVisibility(View.VISIBLE);
            // The listener captures this render's list. The next render replaces it.
            binding.dayAllocateBtn.setOnClickListener(v -> enterAllocation(actionable));
        }
    }

    /** Allocatable timesheet records with accounting time > 0 on a date. */
    private List<Timesheet> allocatableRecordsFor(String dateKey)
    {
        List<Timesheet> result = new ArrayList<>();
        for(Timesheet t : recordsFor(dateKey))
        {
            // Zero-hour records are excluded even when flagged allocatable.
            if(t.isAllocatable() && t.getAccountingTotal() > 0)result.add(t);
        }
        return result;
    }

    /** Enter allocation directly for one timesheet, or choose one of several. */
    private void enterAllocation(List<Timesheet> actionable)
    {
        if(actionable.isEmpty())return;
        // A single candidate opens directly without the picker.
        if(actionable.size() == 1)openAllocation(actionable.get(0));
        else showAllocationPicker(actionable);
    }

    /** Build one row of the day-detail card; records not locked open the detail screen. */
    private View buildRecordRow(Timesheet myTimesheet)
    {
        // Inflated against the container for its layout params but not attached. The caller adds
        // it.
        View rowView = getLayoutInflater().inflate(R.layout.row_voucher_item, binding.dayRecords, false);
        TextView title = rowView.findViewById(R.id.row_title);
        TextView sub1 = rowView.findViewById(R.id.row_sub1);
        TextView sub2 = rowView.findViewById(R.id.row_sub2);
        TextView value = rowView.findViewById(R.id.row_value);
        ImageView accessory = rowView.findViewById(R.id.row_accessory);

        title.setText(String.format(Locale.US, "%s — %s",
                myTimesheet.getWorkStartTime(), myTimesheet.getWorkEndTime()));
        // Category 2 uses the same red as its calendar dot.
        title.setTextColor(ContextCompat.getColor(requireContext(),
                myTimesheet.getCategory() == 2
                        ? R.color.belong_red : R.color.ink));

        sub1.setText(getString(myTimesheet.getCategoryDescription()));
        sub1.setVisibility(View.VISIBLE);

        String statusText = myTimesheet.getStatusDescription();
        // The allocated amount is appended only when it is above zero.
        sub2.setText(myTimesheet.getAllocatedTotal() > 0
                ? String.format(Locale.US, "%s · %s %.2fh", statusText,
                        getString(R.string.voucher_allocated_label), myTimesheet.getAllocatedTotal())
                : statusText);
        sub2.setVisibility(View.VISIBLE);

        value.setText(String.format(Locale.US, "%.2fh", myTimesheet.getAccountingTotal()));
        value.setVisibility(View.VISIBLE);

        // Rows with status 3 get no arrow and no click listener.
        boolean isEnable = myTimesheet.getStatus() != Timesheet.TS_STATUS_IN_PROGRESS;
        if(isEnable)
        {
            accessory.setImageResource(R.drawable.ic_arrow_forward_orange_24);
            accessory.setVisibility(View.VISIBLE);
            rowView.setOnClickListener(v1->{
                Intent detailsIntent = new Intent(getActivity(), DetailActivity.class);
                detailsIntent.putExtra("clickedTimesheet", myTimesheet);
                startActivity(detailsIntent);
                requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            });
        }
        return rowView;
    }

    /** Let the user pick one of several timesheets in a bottom sheet, then open allocation. */
    private void showAllocationPicker(List<Timesheet> options)
    {
        BottomSheetDialog sheet = new BottomSheetDialog(requireContext());
        sheet.setContentView(R.layout.sheet_option_picker);

        TextView sheetTitle = sheet.findViewById(R.id.sheet_title);
        if(sheetTitle != null)sheetTitle.setText(getString(R.string.voucher_allocation_vc_title));
        View cancel = sheet.findViewById(R.id.sheet_cancel);
        if(cancel != null)cancel.setOnClickListener(v1->sheet.dismiss());

        // Expanded with collapse skipped, so the sheet opens at full height and closes in one
        // drag.
        sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        sheet.getBehavior().setSkipCollapsed(true);

        LinearLayout optionsLayout = sheet.findViewById(R.id.sheet_options);
        // Without the options container the sheet is never shown.
        if(optionsLayout == null)return;

        for(Timesheet myTimesheet : options)
        {
            View optRowView = getLayoutInflater().inflate(R.layout.row_option_item, optionsLayout, false);
            ((TextView)optRowView.findViewById(R.id.option_title)).setText(String.format(Locale.US, "%s — %s  %.2fh",
                    myTimesheet.getWorkStartTime(), myTimesheet.getWorkEndTime(), myTimesheet.getAccountingTotal()));
            TextView sub = optRowView.findViewById(R.id.option_subtitle);
            // trim turns two empty project fields into "", which keeps the subtitle hidden.
            String projectText = String.format(Locale.US, "%s %s", myTimesheet.getProjUsNum(), myTimesheet.getProjName()).trim();
            if(!projectText.isEmpty())
            {
                sub.setText(projectText);
                sub.setVisibility(View.VISIBLE);
            }
            optRowView.findViewById(R.id.option_chevron).setVisibility(View.VISIBLE);
            optRowView.setOnClickListener(v -> {
                // Dismissed first so the sheet does not stay behind the allocation screen.
                sheet.dismiss();
                openAllocation(myTimesheet);
            });
            optionsLayout.addView(optRowView);
        }
        sheet.show();
    }

    /** Open the allocation screen seeded with a virtual voucher built from the timesheet. */
    private void openAllocation(Timesheet myTimesheet)
    {
        // VoucherAllocationActivity takes a voucher as JSON text. This one is built from the
        // timesheet's fields.
        JSONObject virtualVoucher = new JSONObject();
        try
        {
            virtualVoucher.put("timesheet_id", myTimesheet.getTimesheetNum());
            virtualVoucher.put("punch_date", myTimesheet.getRawPunchDate());
            virtualVoucher.put("accounting_work_time", myTimesheet.getAccountingTotal());
            virtualVoucher.put("proj_us_num", myTimesheet.getProjUsNum());
            virtualVoucher.put("proj_name", myTimesheet.getProjName());
        }
        catch (Exception e)
        {
            // JSONObject.put throws for a NaN or infinite double, such as a bad accounting total.
            Toast.makeText(requireContext(), R.string.request_error_message, Toast.LENGTH_LONG).show();
            return;
        }

        Intent allocIntent = new Intent(getActivity(), VoucherAllocationActivity.class);
        allocIntent.putExtra("voucher", virtualVoucher.toString());
        // An empty job-code list, passed as JSON array text.
        allocIntent.putExtra("jobCodes", "[]");
        startActivity(allocIntent);
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /** Month-grid adapter: one cell per day; records render as dots + an allocatable bar. */
    private class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.DayViewHolder> {

        class DayViewHolder extends RecyclerView.ViewHolder {
            final TextView number;
            final LinearLayout dots;
            final View allocatableBar;

            DayViewHolder(View itemView) {
                super(itemView);
                number = itemView.findViewById(R.id.day_number);
                dots = itemView.findViewById(R.id.day_dots);
                allocatableBar = itemView.findViewById(R.id.day_allocatable_bar);
            }
        }

        @NonNull
        @Override
        public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View cellView = getLayoutInflater().inflate(R.layout.item_calendar_day, parent, false);
            return new DayViewHolder(cellView);
        }

        @Override
        public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
            String cellDate = dayCells.get(position);
            // Holders are recycled, so every bind clears the dots and resets all cell state.
            holder.dots.removeAllViews();

            if(cellDate.isEmpty())
            {
                holder.number.setText("");
                holder.number.setBackground(null);
                holder.allocatableBar.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(null);
                return;
            }

            // substring(8) takes the day part of yyyy-MM-dd. parseInt drops the leading zero, so
            // "07" shows as 7.
            holder.number.setText(String.valueOf(Integer.parseInt(cellDate.substring(8))));

            boolean isSelected = cellDate.equals(selectedDate);
            // Computed on every bind, so the today mark moves at the next refresh after midnight.
            boolean isToday = cellDate.equals(todayKey());
            // The selected style takes precedence over the today style.
            if(isSelected)
            {
                holder.number.setBackgroundResource(R.drawable.day_selected_bg);
                holder.number.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            }
            else if(isToday)
            {
                holder.number.setBackgroundResource(R.drawable.day_today_bg);
                holder.number.setTextColor(ContextCompat.getColor(requireContext(), R.color.belong_blue));
            }
            else
            {
                holder.number.setBackground(null);
                holder.number.setTextColor(ContextCompat.getColor(requireContext(), R.color.ink));
            }

            List<Timesheet> dayRecords = recordsFor(cellDate);
            // Up to 3 colored dots: red for category 2, blue otherwise.
            int dotCount = Math.min(dayRecords.size(), 3);
            for(int i = 0; i < dotCount; i++)
            {
                Timesheet dayRecord = dayRecords.get(i);
                View dot = new View(requireContext());
                // 6dp dot with 2dp margin. At density 2.0 that is 12 px and 4 px.
                int size = Math.round(6 * getResources().getDisplayMetrics().density);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMarginEnd(Math.round(2 * getResources().getDisplayMetrics().density));
                dot.setLayoutParams(params);
                dot.setBackgroundResource(dayRecord.getCategory() == 2
                        ? R.drawable.dot_red : R.drawable.dot_blue);
                holder.dots.addView(dot);
            }

            boolean hasWork = false;
            // The bar ignores the accounting total, so it can show on a day whose allocate button
            // stays hidden.
            for(Timesheet dayRecord : dayRecords)if(dayRecord.isAllocatable() && !dayRecord.isFullyAllocated())hasWork = true;
            holder.allocatableBar.setVisibility(hasWork ? View.VISIBLE : View.INVISIBLE);

            holder.itemView.setOnClickListener(v -> {
                selectedDate = cellDate;
                // A full rebind clears the highlight on the previously selected cell.
                notifyDataSetChanged();
                renderSelectedDay();
            });
        }

        @Override
        public int getItemCount() {
            return dayCells.size();
        }
    }
}
