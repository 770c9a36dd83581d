/*
 * Orders folder names newest first, using a time parsed from their underscore-separated parts;
 * ImportRfqDialog sorts its folder list with it.
 */
package CVS.test;

import CVS.util.CalendarClock;
import CVS.util.ObjectComparator;

import java.util.Calendar;
import java.util.Objects;
import java.util.StringTokenizer;

class LogFileComparator implements ObjectComparator {
	
	LogFileComparator (ImportRfqDialog dialog) {
		Objects.requireNonNull(dialog);
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		String s1 = o1.toString();
		String s2 = o2.toString();
		long l1 = parseSortKey(s1);
		long l2 = parseSortKey(s2);
		// A positive difference means o1 is later, which returns -1, so later names sort first;
		// names parsed to equal times compare as 0.
		long diff = l1 - l2;
		if (diff > 0) {
			return -1;
		}
		else
		if (diff < 0) {
			return 1;
		}
		return 0;
	}
	
	private long parseSortKey (String key) {
		// Tokens are read in order: the first is ignored, the second is a short month name, the
		// third the day, the fourth hour-minute-second joined by "-", the fifth is ignored, and
		// the sixth is the year.
		StringTokenizer tokenizer = new StringTokenizer (key, "_");
		CalendarClock cal = CalendarClock.getInstance();
		// Starting from time 0 means any part that is absent keeps the value it has at time 0.
		cal.setTimeInMillis(0);
		try {
			String name = null;
			if (tokenizer.hasMoreTokens()) {
				name = tokenizer.nextToken();
			}
			name = null;
			if (tokenizer.hasMoreTokens()) {
				name = tokenizer.nextToken();
				int minMonth = cal.getMinimum(Calendar.MONTH);
				int maxMonth = cal.getMaximum(Calendar.MONTH);
				// The month token is matched case-insensitively against getShortMonthName for
				// every month in range; if nothing matches, the month stays unchanged.
				for (int month=minMonth; month<=maxMonth; month++) {
					String text = cal.getShortMonthName(month);
					if (text.equalsIgnoreCase(name)) {
						cal.setField(Calendar.MONTH, month);
						break;
					}
				}
			}
			name = null;
			if (tokenizer.hasMoreTokens()) {
				name = tokenizer.nextToken();
				int day= Integer.parseInt(name);
				cal.setField(Calendar.DAY_OF_MONTH, day);
			}
			name = null;
			if (tokenizer.hasMoreTokens()) {
				name = tokenizer.nextToken();
				StringTokenizer tok2 = new StringTokenizer (name, "-");
				name = null;
				if (tok2.hasMoreTokens()) {
					name = tok2.nextToken();
					int hour = Integer.parseInt(name);
					cal.setField(Calendar.HOUR_OF_DAY, hour);
				}
				name = null;
				if (tok2.hasMoreTokens()) {
					name = tok2.nextToken();
					int min = Integer.parseInt(name);
					cal.setField(Calendar.MINUTE, min);
				}
				name = null;
				if (tok2.hasMoreTokens()) {
					name = tok2.nextToken();
					int sec = Integer.parseInt(name);
					cal.setField(Calendar.SECOND, sec);
				}
			}
			name = null;
			if (tokenizer.hasMoreTokens()) {
				name = tokenizer.nextToken();
			}
			name = null;
			if (tokenizer.hasMoreTokens()) {
				name = tokenizer.nextToken();
				int year = Integer.parseInt(name);
				cal.setField(Calendar.YEAR, year);
			}
		}
		catch (Exception ex) {}
		long result = cal.getTimeInMillis();
		// The calendar is handed back through release only after the result has been read.
		CalendarClock.release(cal);
		return result;
	}
}
