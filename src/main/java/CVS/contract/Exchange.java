package CVS.contract;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
* Represents a stock exchange or market.
*
*/
public class Exchange extends LifecycleObject
{
// ------------------------------------------------------------
// data members
// ------------------------------------------------------------
	private String name, description;
	/**
	 * Both offsets are in milliseconds. Once init has run, utcOffset already includes dstOffset,
	 * so it is the offset in effect with daylight saving applied.
	 */
	private long utcOffset, dstOffset; // # msecs offset UTC, DST
	private TimeZone timeZone;
	private boolean loaded;					// do we know it has quotes?
	private boolean liveFeed;		// should we connect it live?
	private ObjectList quoteBook;		// holds the quote records

// ------------------------------------------------------------
// constructors
// ------------------------------------------------------------
/**
* Build an exchange from a chunk of XML describing it.
*
* @param n the XML fragment describing the exchange
* @param liveFeed true if it's a real exchange with a live feed, false otherwise
*/
	public Exchange(XmlNode n, boolean liveFeed)
	{
		// Locals start at null or zero so that a failure part way through parsing still reaches
		// init with whatever was read before it.
		String exchangeName = null;
		String exchangeDescription = null;
		long exchangeUtcOffset = 0;
		long exchangeDstOffset = 0;
		TimeZone exchangeTimeZone = null;
		try
		// cache XML attribute values locally to reduce the no. of calls to the XML tree
		{
			String tmp;
			exchangeName = n.getAttribute("name");
			if (exchangeName != null)
				exchangeName = TextUtils.intern(exchangeName); // some duplications

			exchangeDescription = n.getAttribute("description");
			if (exchangeDescription != null)
				exchangeDescription = TextUtils.copyString(exchangeDescription);
			else
				exchangeDescription = exchangeName;
			// The timezone attribute is in minutes. For example, "-360" gives -360 * 60 * 1000 =
			// -21,600,000 ms.
			tmp = n.getAttribute("timezone");
			if (tmp !=null)
				exchangeUtcOffset = Long.parseLong(tmp) * 60 * 1000;
			tmp = n.getAttribute("dst");
			if (tmp != null)
				exchangeDstOffset = Long.parseLong(tmp) * 60 * 1000;
			else
			{
				// With no dst attribute, the DST offset comes from the server calendar at the
				// moment of construction. It therefore depends on when and where this object is
				// built.
				CalendarClock dstCalendar = CalendarClock.getServerCalendar();
				dstCalendar.setTimeInMillis(System.currentTimeMillis());
				exchangeDstOffset = dstCalendar.getField(Calendar.DST_OFFSET);
				CalendarClock.setServerCalendar(dstCalendar);
			}

			tmp = n.getAttribute("timezoneId");
			if (tmp != null)
				exchangeTimeZone = TimeZone.getTimeZone(TextUtils.intern(tmp));
		}
		catch (Throwable gagged)
		{
			// Errors are reported, not thrown. init still runs with the defaults or partial values
			// gathered so far.
			ErrorReporter.report(gagged, getClass(), "Exchanges - init exchange from xml");
		}

		init(exchangeName, exchangeDescription,
					exchangeUtcOffset, exchangeDstOffset,
					exchangeTimeZone, liveFeed);
	}   /* ctor */

/**
* Build an exchange from a label and a timezone object
*
* @param id the unique ID for the exchange
* @param name the nice name description of the excchange
* @param tz the timezone object that represents this time zone
* @param liveFeed true if it's a real exchange with a live feed, false otherwise
*/
	public Exchange(String id, String name, TimeZone tz, boolean liveFeed)
	{
		long exchangeUtcOffset = 0;
		long exchangeDstOffset = 0;
		try
		{
			// Example: a UTC-6 zone during daylight saving gives getOffset = -18,000,000 and
			// getRawOffset = -21,600,000. That yields dst = 3,600,000 and utc = -21,600,000.
			long rightNow = new Date().getTime();
			// daylight-savings and raw time zone offsets differ by the DST
			// offset if we are currently using DST
			exchangeUtcOffset = tz.getOffset(rightNow);
			long noDST = tz.getRawOffset();
			exchangeDstOffset = exchangeUtcOffset - noDST;
			exchangeUtcOffset = noDST;
		}
		catch (Throwable gagged)
		{
			// On failure, for example a null tz, both offsets stay zero.
			ErrorReporter.report(gagged, getClass(), "Exchanges - init exchange from timezone");
		}

		init(id, name,
					exchangeUtcOffset,
					exchangeDstOffset,  // separate stated and actual
					tz,
					liveFeed);

	}	/* ctor */

/**
* Common guts of all the class constructors.
*
* @param id the unique ID for the exchange
* @param n the nice name description of the excchange
* @param utcMsecOffset ms of the exchange's time zone's offset from UTC
* @param dstMsecOffset additional ms for daylight savings time
* @param tz the timezone object that represents this time zone (or null for unknown)
* @param liveFeed true if it's a real exchange with a live feed, false otherwise
*/
	protected void init(String id, String n,
										long utcMsecOffset,
										long dstMsecOffset,
										TimeZone tz,
										boolean liveFeed)
	{
		try
		{
			loaded = false;
			this.liveFeed = liveFeed;

			name = id;
			if (n != null)
				description = n;
			else
				description = id;
			utcOffset = utcMsecOffset;
			dstOffset = dstMsecOffset;

			// Example: -21,600,000 + 3,600,000 = -18,000,000. The zone search below compares
			// against this DST-adjusted field.
			utcOffset += dstOffset;

			timeZone = tz;
			if (timeZone == null)
			{
				// Each zone's current offset includes its own daylight saving at this instant.
				Date now = new Date();
				String[] ids = TimeZone.getAvailableIDs();
				// first pass - prefer Chicago or New York with the stated offset
				for (String tzName : ids)
				{
					TimeZone test = TimeZone.getTimeZone(tzName);
					if (test != null)
					{
						long offset = test.getOffset(now.getTime());
						if (offset == utcOffset)
						{
							// Several zones share an offset, so these two are preferred over
							// whichever ID the list happens to return first.
							if (tzName.equals("America/Chicago") || tzName.equals("America/New_York"))
							{
								timeZone = test;
								break;
							}
						} /* it has the right offset */
					} /* found the timezone object */
				}
				// The second pass takes the first matching ID in getAvailableIDs order. If no zone
				// matches, timeZone stays null.
				if (timeZone == null)
				{
					// second pass, any zone with the stated offset
					for (String tzName : ids)
					{
						TimeZone test = TimeZone.getTimeZone(tzName);
						if (test != null)
						{
							long offset = test.getOffset(now.getTime());
							if (offset == utcOffset)
							{
								timeZone = test;
								break;
							} /* it has the right offset */
						} /* found the timezone object */
					}
				}
			} /* if no timezone specified... */

			// Built lazily by getQuotes.
			quoteBook = null;	// only created on demand
		}
		catch (Throwable gagged)
		{
			ErrorReporter.report(gagged, getClass(), "Exchanges - init exchange");
		}
	}	/* ctor within guts */

// ------------------------------------------------------------
// release / destroy
// ------------------------------------------------------------
/**
* Holder is done with us - release contents, etc.
*/
	@Override
	public void release()
	{
		// The isReleased2 check keeps a repeated call from releasing the quote book twice.
		if (!isReleased2())
		{
			if (quoteBook != null)
			{
				quoteBook.release();
				quoteBook = null;
			}
			super.release();
		} /* didn't do it before */
	}		/* release */

// ------------------------------------------------------------
// public interface
// ------------------------------------------------------------
	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		else
		{
			try
			{
				// Equality is by name only. A non-Exchange argument throws ClassCastException and
				// a null argument fails on o.name; both are caught and give false.
				Exchange o = (Exchange)other;
				return (name.equals(o.name));
			} /* we're going to assume the name means something */
			catch (Throwable rejected)
			{
				return false;		// bad cast, can't be equals...
			} /* tried to cast something not an exchange */
		}  /* not identical objects */
	}		/* equals */

	@Override
	public int hashCode()
	{
		// Uses name only, consistent with equals.
		return name.hashCode();
	}		/* hashCode */

	public String getName()
	{
		return name;
	}		/* getName */

	public String getDescription()
	{
		return description;
	}		/* getDescription */

	/** The exchange code is its id, the same as getName. */
	public String getCode()
	{
		return name;
	}		/* getCode */

	@Override
	public String toString()
	{
		return name;
	}		/* toString */

	public long getUtcOffset()
	{
		return utcOffset;
	}

	public long getLocalOffset()
	{
		// Difference between the server offset and this exchange's DST-adjusted offset. Example:
		// server -18,000,000 and exchange -14,400,000 give -3,600,000, so getLocalTime is one hour
		// ahead of now.
		return CalendarClock.getServerOffset() - utcOffset;
	}   /* getLocalOffset */

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	public long getLocalTime()
	{
		long localOffset = getLocalOffset();
		return System.currentTimeMillis() - localOffset;
	}		/* getLocalTime */

	public ObjectListView getQuotes()
	{
		// Created on the first call and kept until release.
		if (quoteBook == null)
			quoteBook = createQuoteBook();
		return quoteBook.getView();
	}   /* getQuotes */

/**
* Create the appropriate type of quote data store for the exchange.
*/
	protected ObjectList createQuoteBook()
	{
		// Base exchanges look their sessions up by name. Subclasses override this to build their
		// own store.
		return ExchangesData.getInstance().getSessionsFor(name);
	}   /* createQuoteBook */

	/**
	 * ExchangeRegistry sets this while parsing contracts, from each contract's quote mode.
	 */
	protected void setLoaded(boolean newLoaded)
	{
		loaded = newLoaded;
	}   /* setLoaded */

	public boolean isLiveFeed()
	{
		return liveFeed;
	}   /* isLiveFeed */

	public void setLiveFeed(boolean liveFeed)
	{
		this.liveFeed = liveFeed;
	}   /* setLiveFeed */

}		/* end of class Exchange */
