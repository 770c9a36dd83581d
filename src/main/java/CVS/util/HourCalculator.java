package CVS.util;

import java.util.Calendar;
import java.util.TimeZone;

import CVS.collections.Queue2;

/**
 * Singleton computing the offset of the default time zone from GMT,
 * rounded to the hour, with a cache over a range of hours.
 */
class HourCalculator {

	/** Singleton instance for global access. */
	private static volatile HourCalculator instance = null;
	
 	/** Pool of {@link CalendarClock} objects managed internally. */
	private Queue2 calendarPool;

	/** Cached offset from GMT, rounded to the hour, in milliseconds. */
	private long baseOffset;
	/** Lowest hour (counted since the epoch) for which the cached offset applies. */
	private long lowestHour;
	/** Highest hour (counted since the epoch) for which the cached offset applies. */
	private long highestHour;
	
	private TimeZone timeZone;

	
	// PUBLIC STATIC METHODS
	
	/**
	 * Singleton accessor.
	 * @return The single global instance of this class.
	 */
	public static HourCalculator getInstance() {
		// Instantiate lazily
		if (instance == null) {
					instance = new HourCalculator();
		}
		return instance;
	}
	
	
	// CONSTRUCTION
	
	/**
	 * Default constructor.
	 * <p>
	 * Declared as private, the instance being created from within this class.
	 */
	private HourCalculator() {
		this.calendarPool = new Queue2();
		// lowestHour and highestHour stay 0 here, so the first currentHour call recomputes the
		// offset and opens the cached range.
		this.baseOffset = computeBaseOffset();
	}
	
	@Override
	protected void finalize() throws Throwable {
		calendarPool.destroy();
		super.finalize();
	}
	
	
	// PUBLIC METHODS
	
	/**
	 * Get the current offset from GMT, rounded to the hour.
	 * @return The offset in milliseconds.
	 */
	public long currentHour() {
		long hourInMilliseconds = (60*60*1000);
		long latestTime = System.currentTimeMillis();
		// Hours since the epoch, e.g. 7,200,000 ms is hour 2.
		long latestHour = latestTime / hourInMilliseconds;
		// Manage latest time, purge cache if this is needed
		if ( (this.lowestHour == 0)
		  || (this.highestHour == 0) ) {
			// Initialise the cached range
			this.baseOffset = computeHour(latestTime);
			// Zero means "not set", so both ends of the range start at the current hour.
			this.highestHour = latestHour;
			this.lowestHour = latestHour;
		} else if (latestHour > highestHour) {
			// The offset has to be computed again, if
			// it is different from the cached one, the cache
			// must be purged
			long computedHour = computeHour(latestTime);
			// A changed offset, such as a DST switch, restarts the range at the current hour; an
			// unchanged one extends it forward.
			if (computedHour != baseOffset) {
				// The offset changed, restart the cached range
				baseOffset = computedHour;
				highestHour = latestHour;
				this.lowestHour = latestHour;
			} else {
				// Same offset, extend the cached range
				highestHour = latestHour;
			}
			
			return computedHour;
		}
		// Return the cached offset
		return this.baseOffset;
	}
	
	/**
	 * Get the system offset from alternate time zones.
	 * @return The offset from {@code GMT} time, in milliseconds.
	 */
	private long computeBaseOffset() {
		CalendarClock gregorian = obtainCalendar();	
		// The total offset is zone plus daylight saving, in milliseconds.
		long timeZoneOffset = gregorian.getField(Calendar.ZONE_OFFSET)
		    				+ gregorian.getField(Calendar.DST_OFFSET);
		releaseCalendar(gregorian);
		// Rounds to the nearest hour, with halves rounded upward: +5:30 (19,800,000 ms) gives
		// 21,600,000 ms, and -3:30 gives -3 hours.
		return Math.round(((double)timeZoneOffset) / (60*60*1000)) * (60*60*1000);
	}
	
	/**
	 * Get the offset from GMT, rounded to the hour, at a given time.
	 * Decide if the offset is going to be retrieved from the cache or computed.
	 * @param time The desired time
	 * @return The offset in milliseconds for this time
	 */
	public long hourOf(long time)
	{
		long hourInMilliseconds = (60*60*1000);
		//current offset
		long columnOfCurrentHour = currentHour();
		//the cache is based on hours
		long columnOfCalendar = time / hourInMilliseconds;
		long columnToReturn = columnOfCurrentHour;
		// Outside the range the offset is computed. The range grows only when that offset equals
		// the current one and the time lies within 2880 hours (120 days) of now.
		if (columnOfCalendar > highestHour) {
			long computedHour = computeHour(time);
			if ((computedHour == columnOfCurrentHour)
			&&  (time < System.currentTimeMillis() + 2880 * hourInMilliseconds)) {
				// Extend the cached range only for times close to now
				highestHour = columnOfCalendar;
			}
			columnToReturn = computedHour;
		} else if (columnOfCalendar < lowestHour) {
			long computedHour = computeHour(time);
			if ((computedHour == columnOfCurrentHour)
			&&  (time > System.currentTimeMillis() - 2880 * hourInMilliseconds)) {
				// Extend the cached range only for times close to now
				lowestHour = columnOfCalendar;
			}
			columnToReturn = computedHour;
		}
		else
		{	
			//time is in the cached range
			columnToReturn = columnOfCurrentHour;
		}
		// Inside the range the current offset is returned without a calendar lookup.
		return columnToReturn;
	}
	
	/**
	 * Compute the offset from GMT, rounded to the hour, for a given time.
	 * Does not check the cache nor set any value in it
	 * @param time
	 * @return The offset in milliseconds
	 */
	private long computeHour(long time)
	{
		CalendarClock gregorian = obtainCalendar();	
		// Replaces the current time that obtainCalendar just set.
		gregorian.setTimeInMillis(time);
		
		long timeZoneOffset = gregorian.getField(Calendar.ZONE_OFFSET)
	    				+ gregorian.getField(Calendar.DST_OFFSET);
		releaseCalendar(gregorian);
		return Math.round(((double)timeZoneOffset) / (60*60*1000)) * (60*60*1000);
	}
	
	/**
	 * Request a new Calendar for external calendar computation.
	 * This calendar should be released as soon as possible using
	 * {@link #releaseCalendar(CalendarClock)} because calendar object are pooled.
	 * Note that every input of this calendar is reset when this calendar is requested.
	 * @return A new instance of the calendar clock.
	 */
	public CalendarClock obtainCalendar()
	{
			// Get a new clock from the pool
			CalendarClock gregorian = (CalendarClock)calendarPool.pop();
			// pop returns null on an empty pool, so a new clock is made; released clocks are
			// reused.
			if (gregorian == null) {
				gregorian = new CalendarClock();
			}
			// The default zone is read once and kept, so later changes to it go unseen by this
			// instance.
			if (timeZone == null) {
				// Retrieve the time zone of the current system
				timeZone = TimeZone.getDefault();
			}
			// Ensure the clock has correct time settings
			gregorian.setTimeZone(timeZone);
			gregorian.setTimeInMillis(System.currentTimeMillis());
			// Return this clock for use
		return gregorian;
	}

	/**
	 * Release a {@link CalendarClock} object obtained using {@link #obtainCalendar()}.
	 * @param gregorian The calendar object to be released.
	 */
	public void releaseCalendar(CalendarClock gregorian)
	{
			// Only clocks pushed back here are reused; one never released is simply garbage
			// collected.
			calendarPool.push(gregorian);
	}

}
