/*
 * Keeps one shared registry that indexes time zones by raw UTC offset and turns offsets into
 * display text. It has two tables, each built on first use, that map a raw offset in milliseconds
 * to a sorted list: one holds the zone ids from TimeZones.getZoneIds, the other holds exchange
 * names from ExchangesData. getAllGroups splits the first table by offset and region into
 * ZoneGroup items, getAllEntries wraps each exchange in a ZoneEntry, and getIdsForZone reads the
 * second table for ZoneListPanel. The static helpers build offset strings such as +05:30 and
 * labels around them. releaseInstance clears both tables and drops the instance, so the next
 * getInstance call builds fresh ones.
 */
package CVS.timezonepanel;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.contract.AssetClass;
import CVS.contract.ExchangesData;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.TimeZones;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 
 * Generates time zone related data formats
 * 
 */

public class TimeZoneRegistry extends LifecycleObject {

	/**
	 * Raw offset in milliseconds, boxed as Integer, mapped to an alphabetically sorted list of the
	 * zone ids at that offset; null until buildOffsetIndex succeeds and again after release.
	 */
	private NullSafeHashtable offsetIndex;

	/**
	 * Raw offset in milliseconds mapped to a sorted list of exchange display names whose time zone
	 * has that offset; filled by buildDisplayIndex and emptied by release.
	 */
	private NullSafeHashtable labelIndex;

	// ------------------------------------------------------------------------

	private static volatile TimeZoneRegistry instance = null;

	// ------------------------------------------------------------------------

	private TimeZoneRegistry() {
		super();
	}

	// ------------------------------------------------------------------------

	public static TimeZoneRegistry getInstance() {
		// Double-checked locking: the unlocked check skips synchronization once the instance
		// exists, and the second check inside the lock stops two threads that both saw null from
		// creating two registries; the field is volatile so other threads see the finished object.
		if (instance == null) {
			synchronized (TimeZoneRegistry.class) {
				if (instance == null) {
					instance = new TimeZoneRegistry();
				}
			}
		}
		return instance;
	}

	// ------------------------------------------------------------------------

	public static void releaseInstance() {
		// Same double check as getInstance, so release runs once even when several threads call
		// this together.
		if (instance != null) {
			synchronized (TimeZoneRegistry.class) {
				if (instance != null) {
					instance.release();
					instance = null;
				}
			}
		}
	}

	// ------------------------------------------------------------------------

	@Override
	protected void release() {
		// isReleased2 makes a repeated call a no-op.
		if (isReleased2()) {
			return;
		}

		super.release();

		if (offsetIndex != null) {
			offsetIndex.clear();
			offsetIndex = null;
		}

		if (labelIndex != null) {
			labelIndex.clear();
			labelIndex = null;
		}
	}

	// ------------------------------------------------------------------------

	private NullSafeHashtable buildOffsetIndex() {
		// Built only on first use; if any zone lookup throws, the error is reported and
		// offsetIndex stays null, so a later call tries again.
		if (offsetIndex == null) {
			try {
				NullSafeHashtable index = new NullSafeHashtable(40);

				for (String key : (Set<String>) TimeZones.getZoneIds()) {
					TimeZone zone = TimeZone.getTimeZone(key);
					int offset = zone.getRawOffset();
					// The offset is autoboxed to Integer, the same key type that the enumerations
					// below cast back to.
					ObjectList list = (ObjectList) index.get(offset);
					if (list == null) {
						list = new ObjectList(1);
					}
					list.add(key);
					index.put(offset, list);
				}

				// Lists are sorted only after every id has been added, so each list is sorted once
				// rather than on every insert.
				Enumeration keys = index.keys();
				while (keys.hasMoreElements()) {
					Sorter.sort((ObjectList) index.get((Integer) keys.nextElement()));
				}

				// Assigned only after the table is complete, so readers never see a partly filled
				// index.
				offsetIndex = index;
			} catch (Throwable e) {
				ErrorReporter.report(e, this.getClass());
			}
		}
		return offsetIndex;
	}

	// ------------------------------------------------------------------------

	/**
	 * Selects all the time zones with the same offset from UTC as given time zone
	 */
	private ObjectList getIdsSharingOffset(TimeZone tz) {
		if (tz == null) {
			return null;
		} else {
			return getIdsAtOffset(tz.getRawOffset());
		}
	}

	// ------------------------------------------------------------------------

	private ObjectList getIdsAtOffset(int offset) {
		// Takes the zone ids that share the offset and turns each into its city part with spaces
		// for underscores (America/New_York becomes New York). It then sorts again, because city
		// names sort differently from full ids.
		ObjectList ids = (ObjectList) buildOffsetIndex().get(offset);
		ObjectList cities = new ObjectList(ids.getArrayLength());
		for (String id : (Iterable<String>) ids) {
			cities.add(getCityName(id).replaceAll("_", " "));
		}
		Sorter.sort(cities);
		return cities;
	}

	// ------------------------------------------------------------------------

	/**
	 * Groups time zone ids by the region part before the '/'
	 */
	private static NullSafeHashtable groupByRegion(ObjectList ids) {
		// Keys are the part before the first '/' from extractRegion; ids without a '/' are all
		// keyed by the null that extractRegion returns.
		NullSafeHashtable result = new NullSafeHashtable(3);

		for (String key : (Iterable<String>) ids) {
			String region = extractRegion(key);
			ObjectList list = (ObjectList) result.get(region);
			if (list == null) {
				list = new ObjectList(1);
			}
			list.add(key);
			result.put(region, list);
		}

		return result;
	}

	// ------------------------------------------------------------------------

	public ObjectList<ZoneGroup> getAllGroups() {
		// Produces one ZoneGroup per offset and region pair: Europe/Berlin and Africa/Lagos share
		// +01:00 but land in separate groups. The order follows the tables' key enumeration and is
		// not sorted here.
		ObjectList<ZoneGroup> groups = new ObjectList<>();
		NullSafeHashtable index = buildOffsetIndex();
		Enumeration it = index.keys();
		while (it.hasMoreElements()) {
			ObjectList list = (ObjectList) index.get((Integer) it.nextElement());
			NullSafeHashtable subIndex = groupByRegion(list);
			Enumeration ts = subIndex.keys();
			while (ts.hasMoreElements()) {
				ObjectList subList = (ObjectList) subIndex.get(ts.nextElement());
				if (subList != null) {
					groups.add(new ZoneGroup(subList));
				}
			}

		}
		return groups;
	}

	// ------------------------------------------------------------------------

	public ObjectList<ZoneEntry> getAllEntries() {
		// One ZoneEntry per exchange id, in the order ExchangesData iterates them, each with the
		// asset class found for that id.
		ObjectList<ZoneEntry> result = new ObjectList<>();

		ExchangesData data = ExchangesData.getInstance();

		Iterator it = data.iterateExchanges();

		while (it.hasNext()) {
			String id = (String) it.next();
			AssetClass type = data.findExchangeType(id);

			result.add(new ZoneEntry(id, type));
		}

		return result;
	}

	// ------------------------------------------------------------------------

	private NullSafeHashtable buildDisplayIndex() {
		// Built once and cached like offsetIndex, but without a catch, so a failure from
		// ExchangesData reaches the caller.
		if (labelIndex == null) {
			NullSafeHashtable index = new NullSafeHashtable();

			ExchangesData data = ExchangesData.getInstance();

			Iterator it = data.iterateExchanges();

			while (it.hasNext()) {
				String ex = (String) it.next();
				AssetClass provider = data.findExchangeType(ex);

				TimeZone z = data.getTimeZone(ex, provider);

				String name = data.findExchangeByType(ex, provider).getName();

				// Keyed by raw offset, so exchanges in different zones with the same standard
				// offset share one list.
				int offset = z.getRawOffset();
				ObjectList list = (ObjectList) index.get(offset);
				if (list == null) {
					list = new ObjectList(1);
				}
				list.add(name);
				index.put(offset, list);
			}

			Enumeration keys = index.keys();
			while (keys.hasMoreElements()) {
				Sorter.sort((ObjectList) index.get((Integer) keys.nextElement()));
			}

			labelIndex = index;
		}

		return labelIndex;
	}

	// ------------------------------------------------------------------------

	public ObjectList getIdsForZone(TimeZone zone) {

		// Returns the cached list itself rather than a copy, so callers must not change it; the
		// result is null when the zone is null or when no exchange has that raw offset.
		if (zone == null) {
			return null;
		} else {

			int offset = zone.getRawOffset();

			return (ObjectList) buildDisplayIndex().get(offset);
		}
	}

	// ------------------------------------------------------------------------

	/**
	 * Groups time zones by 1st char
	 */
	public NullSafeHashtable groupByInitial(TimeZone tz) {
		NullSafeHashtable result = new NullSafeHashtable();
		try {
			// Entries are the space-separated city names from getIdsAtOffset, so keys are their
			// first characters ("B" for Berlin and Brussels). Any exception is reported, and
			// whatever was collected so far is returned.
			ObjectList ids = getIdsSharingOffset(tz);

			for (String id : (Iterable<String>) ids) {
				String first = id.substring(0, 1);
				ObjectList list = (ObjectList) result.get(first);
				if (list == null) {
					list = new ObjectList(1);
				}
				list.add(id);
				result.put(first, list);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass());
		}
		return result;
	}

	// ------------------------------------------------------------------------

	/**
	 * Gets the time zone offset String: Output:{-|+}[HH]:mm
	 */
	public static String formatOffset(TimeZone tz) {
		if (tz == null) {
			return null;
		} else {
			return formatOffsetMillis(tz.getRawOffset());
		}
	}

	// ------------------------------------------------------------------------

	/**
	 * Format offset millis into String: {-|+}[HH]:mm
	 */
	private static String formatOffsetMillis(int offsetMillis) {
		try {
			if (offsetMillis == 0) {
				return "+00:00";
			}

			// toHours truncates toward zero while minutes holds the whole offset, so subtracting
			// the whole hours leaves the extra minutes. For -9000000 ms: hours is -2, minutes is
			// -150, and abs(-150 + 120) gives 30, so the result is -02:30.
			long hours = TimeUnit.MILLISECONDS.toHours(offsetMillis);
			long minutes = TimeUnit.MILLISECONDS.toMinutes(offsetMillis);

			long correctedMinutes = Math.abs(minutes - TimeUnit.HOURS.toMinutes(hours));

			// %+03d always prints the sign and pads to two digits, so 5 becomes +05 and -10 stays
			// -10.
			return String.format("%+03d:%02d", hours, Math.abs(correctedMinutes));
		} catch (Throwable e) {
			ErrorReporter.report(e, TimeZoneRegistry.class);
			return null;
		}
	}

	/**
	 * Formats the time zone offset as (UTC{-|+}[HH]:mm)
	 */
	public static String getOffsetLabel(TimeZone zone) {

		try {
			if (zone == null) {
				return "";
			}

			// The same text as formatOffset, wrapped as (UTC+05:30); the result is an empty
			// string, never null, for a null zone or a failure.
			String offset = formatOffsetMillis(zone.getRawOffset());

			if (offset == null) {
				return "";
			}

			return String.format("(%s%s)", "UTC", offset);

		} catch (Throwable e) {
			ErrorReporter.report(e, TimeZoneRegistry.class);
			return "";
		}
	}

	// ------------------------------------------------------------------------

	public static String getUtcOffsetLabel(TimeZone zone) {
		// Unlike getOffsetLabel, a null zone gives null while a formatting failure gives an empty
		// string; the text has no parentheses, e.g. UTC-03:00.
		if (zone == null) {
			return null;
		} else {
			try {
				String offset = formatOffsetMillis(zone.getRawOffset());
				if (offset == null) {
					return "";
				}

				return String.format("%s%s", "UTC", offset);

			} catch (Throwable e) {
				ErrorReporter.report(e, TimeZoneRegistry.class);
				return "";
			}
		}
	}

	// ------------------------------------------------------------------------

	public static long getLocalTimeMillis(TimeZone zone) {
		if (zone == null) {
			return System.currentTimeMillis();
		} else {

			// get current calendar
			Calendar currentCalendar = new GregorianCalendar(zone);
			currentCalendar.setTimeInMillis(System.currentTimeMillis());
			CalendarClock currentDate = CalendarClock.getServerCalendar();

			// Copies year through millisecond into the calendar from CalendarClock, so the
			// returned millis are what that calendar computes for the given zone's wall-clock
			// reading, not the current instant itself.
			currentDate.setField(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
			currentDate.setField(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
			currentDate.setField(Calendar.DATE, currentCalendar.get(Calendar.DATE));
			currentDate.setField(Calendar.HOUR_OF_DAY, currentCalendar.get(Calendar.HOUR_OF_DAY));
			currentDate.setField(Calendar.MINUTE, currentCalendar.get(Calendar.MINUTE));
			currentDate.setField(Calendar.SECOND, currentCalendar.get(Calendar.SECOND));
			currentDate.setField(Calendar.MILLISECOND, currentCalendar.get(Calendar.MILLISECOND));

			long millis = currentDate.getTimeInMillis();

			// The modified calendar is passed back to CalendarClock.setServerCalendar only after
			// its millis have been read.
			CalendarClock.setServerCalendar(currentDate);

			return millis;
		}
	}

	// ------------------------------------------------------------------------

	/**
	 * Creates a label of the form (UTC offset) id
	 */
	public static String formatZoneLabel(String id, TimeZone zone) {
		try {
			if (zone == null) {
				return "";
			}

			String offset = formatOffset(zone);
			if (offset == null) {
				return "";
			}

			// Yields the offset label, a space, then the id, e.g. (UTC-05:00) followed by the
			// exchange id.
			return String.format("(%s%s) %s", "UTC", offset, id);

		} catch (Throwable e) {
			ErrorReporter.report(e, TimeZoneRegistry.class);
			return "";
		}
	}

	// ------------------------------------------------------------------------

	private static String extractRegion(String cityId) {
		try {
			if (cityId == null) {
				return null;
			}

			// Uses the first '/', so America/Argentina/Buenos_Aires gives America.
			int index = cityId.indexOf('/');

			if (index == -1) {
				return null;
			} else {
				return cityId.substring(0, index);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, TimeZoneRegistry.class);
			return null;
		}
	}

	// ------------------------------------------------------------------------

	public static String getCityName(String cityId) {
		if (cityId == null) {
			return null;
		}

		// Uses the last '/', so America/Argentina/Buenos_Aires gives Buenos_Aires, and an id
		// without a '/', such as UTC, is returned whole.
		int index = cityId.lastIndexOf('/');

		if (index == -1) {
			return cityId;
		} else {
			return cityId.substring(index + 1, cityId.length());
		}
	}

	// ------------------------------------------------------------------------

}
