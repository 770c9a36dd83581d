package CVS.quotes;

/**
 * Day basis type.
 */
public enum DayBasis {
   /**
    * Only day basis accepted by ValueSource.getDayCount.
    */
   TRADING_DAY
}
