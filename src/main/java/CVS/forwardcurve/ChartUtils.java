package CVS.forwardcurve;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;

import CVS.quotes.PriceConverter;
import CVS.collections.LongList;
import CVS.collections.ObjectListView;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

public class ChartUtils {

	/**
		String format for dates used on horizontal axis:
		short month name and year, separated by a dash.
	*/
	public static String formatDate(long date) {
		StringBuilder buff = new StringBuilder();
		CalendarClock calendar = CalendarClock.getServerCalendar();
		calendar.setTimeInMillis(date);
		int month = calendar.getField(Calendar.MONTH);
		int year = calendar.getField(Calendar.YEAR);
		buff.append(calendar.getShortMonthName(month));
		buff.append('-');
		buff.append(year);

		CalendarClock.setServerCalendar(calendar);

		return buff.toString();
	}

	/**
		Returns a sorted list of the times of all points in the specified
		series that lie between start and end, inclusive.
	*/
	static LongList collectTimes(ObjectListView series, long start, long end) {
		// Times are not de-duplicated. A time shared by several series appears once per series.
		LongList dates = new LongList();
		ObjectListView points;

		for (int curves = 0; curves < series.size(); curves++) {
			points = ((CurveSeries)series.get(curves)).getPoints();
			for (int points2 = 0; points2 < points.size(); points2++) {
				long time = ((CurvePoint)points.get(points2)).getTime();
				if (time >= start && time <= end)
					dates.add(time);
			}
		}

		dates.sort();
		return dates;
	}

	/**
		Formats a price for the given price category.
		Returns an empty string for NaN or when formatting fails.
	*/
	public static String formatPrice(char category, double value) {
		try {
			// Any Throwable from formatting, not only Exception, is turned into an empty string.
			if (Double.isNaN(value))
				return "";

            return PriceConverter.formatValue(value, category);
		}
		catch (Throwable ex) {
			ErrorReporter.report (ex, ChartUtils.class, "Utils - priceAtPFI() - " + category + " " + value);
			return "";
		}
	}

    /**
     * Subtracts calendar days on the local wall clock in the system default zone. Across a
     * daylight-saving change the result is not exactly days × 24 h before now.
     */
    public static DateTime daysAgo(int days) {
        long millis = LocalDateTime
                .now()
                .minusDays(days)
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli();

        return new DateTime(millis);
    }

    /**
     * minusMonths clamps to the last valid day, so the 31st minus one month lands on the 30th or
     * the end of February.
     */
    public static DateTime monthsAgo(int months) {
        long millis = LocalDateTime
                .now()
                .minusMonths(months)
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli();

        return new DateTime(millis);
    }
}
