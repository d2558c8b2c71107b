/*
 * Fixed time spans in milliseconds. Later constants are built from earlier ones, so MONTH is 31 ×
 * 86,400,000 = 2,678,400,000 ms.
 */
package app.ui2;

public enum TimeRange {
  HOUR(3600000), DAY(86400000), WEEK(7 * DAY.getLengthMillis()), MONTH(31 * DAY.getLengthMillis()), THREE_MONTHS(3 * MONTH.getLengthMillis()),
  ALL_TIME(50 * 12 * MONTH.getLengthMillis());

  private long mLengthMillis;

  TimeRange(long lengthMillis) {
    mLengthMillis = lengthMillis;
  }

  public long getLengthMillis() {
    return mLengthMillis;
  }
}
