/*
 * Holds one timesheet row whose punch dates and work times are kept as UTC strings, and converts
 * them for display on demand. Each time getter joins a date with a time and reparses it as UTC
 * through utcToLocal. It then returns the date or time half in the device zone, or "-" when
 * parsing fails. Hour-based durations go through changeTimeFormat, and status and category map to
 * text or a string resource id. Allocation details keep their defaults until setVoucherInfo fills
 * them after construction.
 */
package com.zalsatix.bms;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Timesheet implements Serializable {
    //FOR HOST: every thing is in +0 to add corresponding time offset
    public final static int TS_STATUS_PENDING = 0;
    public final static int TS_STATUS_APPROVED = 1;
    public final static int TS_STATUS_REJECTED = 2;
    public final static int TS_STATUS_IN_PROGRESS = 3;


    private String punchDate;
    private String punchOutDate;
    private String workStartTime;
    private String workEndTime;
    private String accountingStartTime;
    private String accountingEndTime;
    private double accountingTotal, totalWorkHrs, totalBreakTime;
    /**
     * When incomplete is 1, getPunchDate takes its date from punchOutDate instead of punchDate;
     * category selects the resource in getCategoryDescription.
     */
    private int incomplete, status, category;
    private String comment;
    private int timesheetNum;

    /**
     * These defaults hold until setVoucherInfo runs, so the project getters return empty strings
     * rather than null.
     */
    private boolean allocatable = false, fullyAllocated = false;
    private double allocatedTotal = 0.0;
    private String projUsNum = "", projName = "";


    public Timesheet(String punchIn, String punchOut, String workStart, String workEnd,
                     String accountingStart, String accountingEnd,
                     double totalAccounting, double totalWorkTime, double totalBreak,
                     int incomplete, int status, int category, String comment,
                     int timesheetNum) {

        this.punchDate = punchIn;
        this.punchOutDate = punchOut;
        this.workStartTime = workStart;
        this.workEndTime = workEnd;
        this.accountingStartTime = accountingStart;
        this.accountingEndTime = accountingEnd;
        this.accountingTotal = totalAccounting;
        this.totalWorkHrs = totalWorkTime;
        this.totalBreakTime = totalBreak;

        this.incomplete = incomplete;
        this.status = status;
        this.category = category;
        this.comment = comment;
        this.timesheetNum = timesheetNum;
    }

    /**
     * Joins date and time with a space so the text matches the pattern, parses it as UTC, then
     * formats the same instant in the device default zone. For example, 23:30:00 on a device two
     * hours ahead of UTC comes back as 01:30:00 on the following day, so the date half can change
     * too. A null or malformed input is caught and yields "-".
     */
    public static String utcToLocal(String utc, String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date newDate = null;
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            newDate = format.parse(utc + " " + time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (newDate == null) return "-";
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getDefault());
        return format.format(newDate.getTime());
    }

    public String getTimesheetNum() {return String.valueOf(timesheetNum);}

    public String getPunchDate() {
        // The date is derived together with workStartTime, so a start shortly before midnight UTC
        // lands on the right local day. A "-" result splits to one element and is returned
        // unchanged.
        String[] dateAndTime =  utcToLocal(
                incomplete!=1? punchDate:punchOutDate, workStartTime).split(" ");
        if (dateAndTime.length > 0)
            return dateAndTime[0];
        return "-";
    }

    public String getWorkStartTime() {
        String[] dateAndTime =  utcToLocal(punchDate, workStartTime).split(" ");
        // Two parts are needed because "-" from a failed conversion splits to a single element,
        // which falls through to "-".
        if (dateAndTime.length > 1)
            return dateAndTime[1];
        return "-";
    }

    public String getWorkEndTime() {
        String[] dateAndTime =  utcToLocal(punchDate, workEndTime).split(" ");
        if (dateAndTime.length > 1)
            return dateAndTime[1];
        return "-";
    }

    public int getStatus() {
        return status;
    }
    public int getIncomplete() { return incomplete; }

    public String getStatusDescription() {
        String desc = "";
        switch(status) {
            case TS_STATUS_APPROVED: desc = "Approved"; break;
            case TS_STATUS_IN_PROGRESS: desc = "In Progress"; break;
            case TS_STATUS_REJECTED: desc = "Rejected"; break;
            default: desc = "Pending Approval";
        }
        return desc;
    }

    /**
     * Returns an Android string resource id rather than text, so callers resolve it through a
     * Context. Category 0 and any value outside 1 to 7 keep the normal type.
     */
    public int getCategoryDescription() {
        int re = R.string.TIMESHEET_INSERTION_TYPE_NORMAL;
        switch(category) {
            case 1: re =  R.string.TIMESHEET_INSERTION_TYPE_FORGOT; break;
            case 2: re =  R.string.TIMESHEET_INSERTION_TYPE_ONSITE_SUPPORT; break;
            case 3: re =  R.string.TIMESHEET_INSERTION_TYPE_MOVING; break;
            case 4: re =  R.string.TIMESHEET_INSERTION_TYPE_TRIP_TO_CHINA; break;
            case 5: re =  R.string.TIMESHEET_INSERTION_TYPE_WFH; break;
            case 6: re =  R.string.TIMESHEET_INSERTION_TYPE_FORGOT_PUNCH_IN; break;
            case 7: re = R.string.TIMESHEET_INSERTION_TYPE_FORGOT_PUNCH_OUT; break;
        }

        return re;
    }

    /**
     * Takes a duration in hours, truncates it to whole seconds and spells out only the nonzero
     * units. For example, 1.5 becomes 5400 seconds: 1hr with 1800 left, which is 30min and 0sec,
     * giving "1hr30min". Similarly, 0.01 becomes 36 seconds, giving "36sec".
     */
    public String changeTimeFormat(Double time) {
        // the time here is hour
        Integer sec = Double.valueOf(time*3600).intValue();

        if (sec > 0 && sec < 60) {
            return sec + "sec";
        } else if (sec >= 60 && sec < 3600) {
            int min = (int) Math.floor(sec / 60);
            int sp_sec = (int) Math.floor(sec % 60);
            if (sp_sec > 0) {
                return min + "min" + sp_sec + "sec";
            } else {
                return min + "min";
            }
        } else if (sec >= 3600) {
            int hr = (int) Math.floor(sec / 3600);
            int sp_sec = (int) Math.floor(sec % 3600);

            if (sp_sec >= 60) {
                int min = (int) Math.floor(sp_sec / 60);
                int s = (int) Math.floor(sp_sec % 60);
                if (s > 0)
                    return hr + "hr" + min + "min" + s + "sec";
                else
                    return hr + "hr" + min + "min";
            } else if (sp_sec < 60 && sp_sec > 0) {
                // sp_sec is below 60 here, so the remainder leaves it unchanged; 3605 seconds
                // gives "1hr5sec".
                int s = (int) Math.floor(sp_sec%1024);
                return hr + "hr" + s + "sec";
            } else
                return hr + "hr";
        } else {
            // Reached for zero, negative durations and anything under one second, which truncates
            // to 0.
            return "0.0";
        }
    }

    public String getTotalWorkHrs() { return changeTimeFormat(totalWorkHrs); }
    public String getTotalBreakTime() {
        return changeTimeFormat(totalBreakTime);
    }

    public String getAccountingStartTime() {
        return accountingStartTime;
    }
    public String getAccountingEndTime() {
        return accountingEndTime;
    }
    public double getAccountingTotal() {
        return accountingTotal;
    }
    public int getCategory() {
        return category;
    }
    public String getComment() {
        return comment;
    }

    public boolean isAllocatable() { return allocatable; }
    public boolean isFullyAllocated() { return fullyAllocated; }
    public double getAllocatedTotal() { return allocatedTotal; }
    public String getProjUsNum() { return projUsNum; }
    public String getProjName() { return projName; }

    /**
     * A null project number or name is stored as an empty string, so the getters never hand out
     * null.
     */
    public void setVoucherInfo(boolean allocatable, boolean fullyAllocated, double allocatedTotal,
                               String projUsNum, String projName ){
        this.allocatable = allocatable;
        this.fullyAllocated = fullyAllocated;
        this.allocatedTotal = allocatedTotal;
        this.projUsNum = (projUsNum != null)? projUsNum : "";
        this.projName = (projName != null)? projName: "";

    }

    public String getRawPunchDate() {return punchDate;}
}
