package CVS.orderentry2;

import CVS.contract.AssetClass;
import CVS.contract.Contract;
import CVS.contract.TimeOffsets;
import CVS.util.DateFormatter;
import CVS.util.StringBuilderPool;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Hybrid timestamp that keeps the session, local and daylight saving
 * offsets for its time, so it can be shown as exchange time or as
 * local time, and can be updated at a new time.
 */
public class Timestamp2 implements Serializable
{
    /**
     * Offsets are computed once for the given time. A null session name or calendar is accepted.
     */
    public Timestamp2(String basisCode, AssetClass marketId, long millis)
    {
        // Exchange calendar can be null if not known yet
        sessionName = basisCode;
        calendar = marketId;
        this.millis =  millis;
        updateOffsets();
    }

    public Timestamp2()
    {
        this(null, null, System.currentTimeMillis());
    }

    /** Copies the other timestamp, or uses the current time when it is null */
    public Timestamp2(Timestamp2 otherStamp)
    {
        this(otherStamp != null ? otherStamp.sessionName : null,
            otherStamp != null ? otherStamp.calendar : null,
            otherStamp != null ? otherStamp.millis : System.currentTimeMillis());
    }

    public Timestamp2(Contract contract)
    {
        this(TimeOffsets.basisOf(contract), contract == null ? null : contract.getExchange(),
                System.currentTimeMillis());
    }

    public Timestamp2(String basisCode, AssetClass marketId)
    {
        this(basisCode, marketId, System.currentTimeMillis());
    }

    /** Sets this time using local time (GMT) */
    public void setLocalTime(long localTime)
    {
        // This is the inverse of getLocalTime with the current offsets, which are not refreshed.
        // With localOffset 300 and sessionOffset 100, local time 1200 gives millis 1000.
        millis = localTime - localOffset + sessionOffset;
    }

    /** Returns the session time as it's represented in GMT */
    public long getLocalTime()
    {
        return millis + localOffset - sessionOffset;
    }

    /** 
     * Called to set the timestamp with time as-displayed by the session (non-GMT)
     */
    public void setTimeWithOffsets(long newSessionTime)
    {
        // Update offsets given the session time, and set the result
        updateOffsetsAt(newSessionTime);
        // The daylight saving offset is not kept in the underlying millis
        millis = newSessionTime - dstOffset - sessionOffset;
    }

    @Override
    public Object clone()
    {
        // Offsets are recomputed from millis rather than copied.
        return new Timestamp2(sessionName, calendar, millis);
    }

    @Override
    public boolean equals(Object other)
    {
        try
        {
            // Only millis is compared. Null or any non-Timestamp2 value gives false through the
            // caught cast failure.
            return ((Timestamp2) other).millis == this.millis;
        }
        catch(Throwable t)
        {
            return false;
        }
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Hashes millis only, to match equals.
        result = prime * result + Long.hashCode(millis);
        return result;
    }

    @Override
    public String toString()
    {
        // Shows the local time, the same value as getLocalDateTimeString.
        final long displayedTime =  millis + localOffset;
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append("[");
        sb.append(dateTimeFormat.formatMillis(displayedTime));
        sb.append("]");
        String value = sb.toString();

        // Clean up
        StringBuilderPool.recycle(sb);
        
        return value;
    }

    public String getSessionName()
    {
        return sessionName;
    }

    public AssetClass getCalendar()
    {
        return calendar;
    }

    public void setMillis(long millis)
    {
        // An unchanged time skips the offset lookups.
        if (this.millis == millis)
            return;
        this.millis = millis;
        updateOffsets();
    }

    /** Same as getMillis */
    public long getTime()
    {
        return getMillis();
    }

    /** Same as getMillis */
    public long toMillis()
    {
        return getMillis();
    }

    public long getMillis()
    {
        return millis;
    }

    /** Returns the date/time as it would be displayed by the exchange */
    public String getDateTimeString()
    {
        // Exchange display is millis plus sessionOffset, formatted as GMT.
        return dateTimeFormat.formatMillis(this.millis + sessionOffset);
    }
    
    /** Returns the date as it would be displayed by the exchange */
    public String getDateString()
    {
    	return dateFormat.formatMillis(this.millis + sessionOffset);
    }
    
    /** Returns the time as it would be displayed by the exchange */
    public String getTimeString()
    {
    	return timeFormat.formatMillis(this.millis + sessionOffset);
    }

    /** Returns the date/time as it would be displayed on this local computer GMT */
    public String getLocalDateTimeString()
    {
        return dateTimeFormat.formatMillis(this.millis + localOffset);
    }

    /** Refresh */
    private void updateOffsets()
    {
        // All three offsets are taken at the same instant.
        final long time = millis;
        // Zone offset
        sessionOffset = TimeOffsets.zoneOffsetAt(time);
        // Local offset - from the session name and calendar
        localOffset = TimeOffsets.exchangeToGmtOffset(time, sessionName, calendar);
        // Daylight Savings Time offset
        dstOffset = dstOffsetAt(time);
    }

    /** The daylight saving offset of the local zone at the time, 0 outside daylight time */
    private static long dstOffsetAt(long time)
    {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        return zone.inDaylightTime(new java.util.Date(time)) ? zone.getDSTSavings() : 0L;
    }

    /** Refresh at the given time */
    private void updateOffsetsAt(long atTime)
    {
        sessionOffset = TimeOffsets.zoneOffsetAt(atTime);
        localOffset = TimeOffsets.exchangeToGmtOffset(atTime, sessionName, calendar);
        dstOffset = dstOffsetAt(atTime);
    }

    // Maintain DateFormat to avoid recreation (performance).
    private static final DateFormatter dateTimeFormat = new DateFormatter(new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a"));
    private static final DateFormatter dateFormat = new DateFormatter(new SimpleDateFormat("MM/dd/yyyy"));
    private static final DateFormatter timeFormat = new DateFormatter(new SimpleDateFormat("hh:mm:ss a"));

    static
    {
        // The formatters work in GMT, so the displayed zone comes only from the offset added to
        // millis.
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    
    /** The underlying hybrid time */
    private long millis;
    /** Offset of the local time from the hybrid time */
    private long localOffset;
    /** Offset of the session time from the hybrid time */
    private long sessionOffset;
    /** The daylight savings time offset */
    private long dstOffset;
    
    /** The session basis code */
    private String sessionName;
    /** The category */
    private AssetClass calendar;
}
