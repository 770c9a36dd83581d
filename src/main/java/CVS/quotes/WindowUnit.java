package CVS.quotes;

/**
 * Enumeration type for the size window of periods: DAYS or SESSIONS.
 * 
 */
public enum WindowUnit
{
   /**
    * Unit in which WindowSpec.getCount() is measured.
    */
   SESSIONS, DAYS;
}
