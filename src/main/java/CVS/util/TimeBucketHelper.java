/*
 * Lazily created singleton that keeps a pool of CalendarClock objects set to the America/Chicago
 * zone and uses them to compute UTC offsets rounded to whole hours. getOffset returns the offset
 * cached when the instance was built, while offsetAt computes it for any instant. A calendar
 * borrowed through acquireCalendar is returned with releaseCalendar so it can be reused.
 */
package CVS.util;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.TimeZone;

class TimeBucketHelper
{
    private static volatile TimeBucketHelper instance = null;

    /**
     * pool of reusable calendars
     */
    private LinkedList calendarPool;
    private long offsetMillis;

    public static TimeBucketHelper getInstance()
    {
        if (null == instance)
        {
            instance = new TimeBucketHelper();
        }
        
        return instance;
    }
    
   private TimeBucketHelper()
   {
       super();
       this.calendarPool = new LinkedList();
       this.offsetMillis = this.computeOffset();
   }

    @Override
	protected void finalize()
            throws Throwable
   {
       this.calendarPool.clear();
       super.finalize();
   }

   public long getOffset()
   {
       return this.offsetMillis;
   }

    private long computeOffset()
    {
        long result = 0;
        CalendarClock c = this.acquireCalendar();
        c.setTimeInMillis(System.currentTimeMillis());
        // The daylight and zone offsets are added, e.g. -21,600,000 ms plus 3,600,000 ms during
        // daylight time gives -18,000,000 ms.
        result = (long)c.getField(Calendar.DST_OFFSET) +
                (long)c.getField(Calendar.ZONE_OFFSET);
        this.releaseCalendar(c);

        long h = (1000*60*60);
        // Rounds to the nearest hour: -18,000,000 ms divides to exactly -5 and is unchanged, while
        // an offset of 5.5 hours would round to 6 hours, that is 21,600,000 ms.
        return (Math.round(((double)result) / ((double)h))) * h;
    }

    public long offsetAt(long millis)
    {
        return this.computeOffsetFor(millis);
    }

    private long computeOffsetFor(long millis)
    {
        long result = 0;
        CalendarClock c = this.acquireCalendar();
        c.setTimeInMillis(millis);
        result = (long)c.getField(Calendar.DST_OFFSET) +
                (long)c.getField(Calendar.ZONE_OFFSET);
        this.releaseCalendar(c);

        long h = (1000*60*60);
        return (Math.round(((double)result) / ((double)h))) * h;
    }

    public synchronized CalendarClock acquireCalendar()
    {
        CalendarClock c = null;
        if (this.calendarPool.isEmpty())
        {
            c = new CalendarClock();
        }
        else
        {
            c = (CalendarClock)this.calendarPool.removeFirst();
        }
        // The zone is set on every acquire, so a pooled calendar that a borrower switched to
        // another zone comes back in the fixed zone.
        c.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        return c;
    }

    public synchronized void releaseCalendar(CalendarClock c)
    {
        this.calendarPool.add(c);
    }
}
