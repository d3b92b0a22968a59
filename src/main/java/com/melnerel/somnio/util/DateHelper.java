package com.melnerel.somnio.util;

import java.util.Date;

public class DateHelper {

  private static final int MILLISECONDS_IN_SECOND = 1000;

  /**
   * Converts a unix second based timestamp into a Date object
   * @param unixTimestamp Unix second based timestamp
   * @return equivalent Date object
   */
  public static Date unixTimestampToDate(long unixTimestamp) {
    // Seconds are widened to milliseconds in long arithmetic, e.g. 1500000000 becomes
    // 1500000000000.
    long numberMilliseconds = unixTimestamp * MILLISECONDS_IN_SECOND;
    return new Date(numberMilliseconds);
  }

  /**
   * Converts a Date object into a unix second based timestamp
   * @param date Date object
   * @return equivalent unix second based timestamp
   */
  public static long dateToUnixTimestamp(Date date) {
    long dateMilliseconds = date.getTime();
    // Integer division drops sub-second precision, so 1500000000999 ms gives 1500000000 and round
    // trips lose the milliseconds.
    return dateMilliseconds / MILLISECONDS_IN_SECOND;
  }

}
