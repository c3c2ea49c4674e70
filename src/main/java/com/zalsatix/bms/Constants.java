/*
 * Holds shared numeric limits for ranges, request retries and timeouts, plus a check that accepts
 * any strictly positive hour count.
 */
package com.zalsatix.bms;

public class Constants {
  public static final int RANGE_FOR_UPLOADING_SELF = 3500;
  public static final int REQUEST_RETRY_TIMES = 3;
  public static final int REQUEST_TIMEOUT_MILLIS = 10 * 1000;

  public static final long DEFAULT_WORK_ZONE_RADIUS = 2500;

  public static boolean meetsMinAllocatableHours(double hours) {
    return hours > 0;
  }
}
