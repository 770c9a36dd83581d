package CVS.quotes;

/**
 * Enumeration type for the kind of resolution: INTRADAY and DAILY.
 * 
 */
public enum ResolutionType
{
   /**
    * BarComparator buckets INTRADAY bars by minutes; DAILY bars within a day compare equal.
    */
   INTRADAY, DAILY;
}
