/*
 * Builds and caches the zone options shown in the time zone menu, and supplies static helpers that
 * format GMT offsets and exchange zone names for contracts. The list is built once, under the
 * instance lock. It holds Default, then Local, then one option for each group of up to three
 * cities that share a raw offset, in ascending offset order. Each getZones call copies the cache
 * and inserts a fresh Exchange option at index 1, so every caller gets its own list and its own
 * Exchange entry.
 */
package CVS.q.c.timezone;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.AssetClass;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.TimeOffsets;
import CVS.util.CalendarClock;
import CVS.util.TimeZones;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Zone definitions for time axis display
 */
class ZoneCatalog extends LifecycleObject {

	/**
	 * Uses the raw offset, so daylight saving is ignored. For example, -12600000 ms is -210
	 * minutes, which gives h=3, m=30 and sign '-', formatted as "(GMT -3:30)"; a zero offset gives
	 * "(GMT +0)".
	 */
	static String formatOffset(TimeZone zone) {
		int offset = zone.getRawOffset() / 60000;

		int h = Math.abs(offset / 60);
		int m = Math.abs(offset % 60);
		char sign = offset >= 0 ? '+' : '-';

		String prefix = "GMT ";
		return m == 0 ? String.format("(%s%c%d)", prefix, sign, Math.abs(h)) //
				: String.format("(%s%c%d:%02d)", prefix, sign, Math.abs(h), m);
	}

	/**
	 * Returns an empty string when the contract's basis id or calendar is missing.
	 */
	static String labelFor(Contract zoneData) {
		String label = "";

		String timezoneId = TimeOffsets.basisOf(zoneData);
		AssetClass calendar = TimeOffsets.calendarOf(zoneData);
		
		if (timezoneId != null && calendar != null) {
			TimeZone zone = ExchangesData.getInstance().getTimeZone(timezoneId, calendar);
			label = TimeOffsets.zoneName(zone);
		}

		return label;
	}

	public static String currentZoneLabel() {
		CalendarClock calendar = CalendarClock.getServerCalendar();
		TimeZone zone = calendar.getTimeZone();
		CalendarClock.setServerCalendar(calendar);

		return formatOffset(zone);
	}

	public static String descriptionFor(Contract zoneData) {
		String description = "";

		String timezoneId = TimeOffsets.basisOf(zoneData);
		AssetClass calendar = TimeOffsets.calendarOf(zoneData);
		
		if (timezoneId != null && calendar != null) {
			TimeZone zone = ExchangesData.getInstance().getTimeZone(timezoneId, calendar);
			description = formatOffset(zone);
		}

		return description;
	}
	
	private static ZoneCatalog instance;

	/**
	 * The instance is created on the first call, and the class lock keeps creation to a single
	 * instance.
	 */
	public static ZoneCatalog getInstance() {
		if (instance == null) {
			synchronized (ZoneCatalog.class) {
				if (instance == null)
					instance = new ZoneCatalog();
			}
		}

		return instance;
	}

	// ---[ catalog ]---

	private ObjectList zoneCache;

	private ZoneCatalog() {
	}

	@Override
	protected void release() {
		if (isReleased2()) return;
		
		this.zoneCache.release();
		super.release();
	}
	
	public synchronized ObjectListView getZones() {
		if (zoneCache == null) {
			ObjectList zones = new ObjectList();

			ZoneOption defZone = new ZoneOption("Default");
			zones.add(defZone);

			String localZone = formatOffset(TimeZone.getDefault());
			zones.add(new ZoneOption("Local", localZone));

			// zone ids grouped by raw offset, ordered by offset
			Map grouped = new TreeMap();
			// Every zone id is grouped by raw offset; Integer keys in the TreeMap make the later
			// iteration run from the most negative offset upward.
			TimeZones.getZoneIds().forEach(k -> {
				int offset = TimeZone.getTimeZone((String) k).getRawOffset();
				List cities = (List)grouped.computeIfAbsent(offset, key -> {
					return new ArrayList<String>(1);
				});

				cities.add(k);
			});

			for (Iterator it = grouped.entrySet().iterator(); it.hasNext();) {
				Entry e2 = (Entry)it.next();

				List cities = (List)e2.getValue();
				// All ids in a group share the raw offset, so the first one gives the region text
				// for the whole group.
				TimeZone zone = TimeZone.getTimeZone((String)cities.get(0));
				String region = formatOffset(zone);

				// Short names are sorted, then split into chunks of three; seven names give three
				// options holding 3, 3 and 1 names, all with the same region and TimeZone.
				cities = (List)cities.stream().map(c -> shortName((String)c)).sorted().collect(Collectors.toList());
				for (int i = 0; i < cities.size(); i += 3) {
					String name = String.join(", ", cities.subList(i, Math.min(i + 3, cities.size())));

					String label = region + " " + name;
					// For example, "(GMT +1) Berlin, Paris" loses its parentheses, '+' and commas
					// and becomes "gmt_1_berlin_paris"; '-' is kept, so negative offsets stay
					// distinct.
					label = toId(label);

					zones.add(new ZoneOption(label, name, region, zone));
				}
			}

			this.zoneCache = zones;
		}

		// The list gets one extra slot so that Exchange can sit right after Default.
		ObjectList result = new ObjectList(zoneCache.size() + 1);
		result.addAll(zoneCache.getView());

		ZoneOption exchangeZone = new ZoneOption("Exchange");
		result.insert(exchangeZone, 1);

		return result.getView();
	}

	private String toId(String name) {
		name = name.replaceAll("[^\\w\\s-]|[+]", "");
		name = name.replace(' ', '_').toLowerCase();
		
		return name;
	}
	
	/**
	 * For example, "America/Argentina/Buenos_Aires" becomes "Buenos Aires".
	 */
	private String shortName(String name) {
		if (name.contains("/")) {
			name = name.substring(name.lastIndexOf('/') + 1);
		}

		name = name.replace('_', ' ');
		return name;
	}
}
