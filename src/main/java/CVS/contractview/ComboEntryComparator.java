/*
 * Orders spread combo entries newest first: by the from contract's year descending, then by its
 * month number descending, then by the option root's string form ascending.
 */
package CVS.contractview;

import CVS.contract.FutureMonthCode;
import CVS.contract.OptionRoot;
import CVS.contract.YearCode;

import java.util.Objects;

class ComboEntryComparator implements CVS.util.ObjectComparator {

	ComboEntryComparator(SpreadSelectorPanel panel) {
		Objects.requireNonNull(panel);
	}

	public int compareEntries(ComboEntry o1, ComboEntry o2) {
		if (o1 == o2) {
			return 0;
		}

		YearCode code1, sub1;
		code1 = o1.getFrom().getSettings();
		sub1 = o2.getFrom().getSettings();
		// A smaller year in o1 returns 1, so o1 sorts after o2 and later years come first.
		if (code1.getYear() < sub1.getYear()) {
			return 1;
		}
		if (code1.getYear() > sub1.getYear()) {
			return -1;
		}

		FutureMonthCode fu = o1.getFrom().getPricing();
		FutureMonthCode su = o2.getFrom().getPricing();

		// Months follow the same descending rule: month 3 against month 11 returns 1, so month 11
		// lists first.
		if (fu.getMonthNumber() < su.getMonthNumber()) {
			return 1;
		}
		if (fu.getMonthNumber() > su.getMonthNumber()) {
			return -1;
		}

		// same month: order by type name
		OptionRoot r1 = o1.getType();
		OptionRoot r2 = o2.getType();
		// Identical roots, including both being null, compare equal without calling toString.
		if (r1 == r2) {
			return 0;
		}
		return r1.toString().compareTo(r2.toString());
	}

	/**
	 * Both arguments are cast, so the comparator only works on lists of ComboEntry.
	 */
	@Override
	public int compare(Object o1, Object o2) {
		return compareEntries((ComboEntry) o1, (ComboEntry) o2);
	}

}
