/*
 * Sorts maturity items chronologically by year, then month number, then day, with items that have
 * no maturity first. Both arguments must be ContractMaturityItem instances, otherwise the casts
 * throw.
 */
package CVS.contract;

import CVS.util.ObjectComparator;

class MaturityComparator implements ObjectComparator {
	/**
	 * The popup is only checked for null and is not stored.
	 */
	MaturityComparator(ContractsPopup popup) {
		if (popup == null)
			throw new NullPointerException();
	}

	public int compareMaturity(PopupItem c1, PopupItem c2) {
		final ContractMaturityItem item1 = (ContractMaturityItem)c1;
		final ContractMaturityItem item2 = (ContractMaturityItem)c2;
		
		final Maturity m1 = item1.getMaturity();
		final Maturity m2 = item2.getMaturity();
		
		// Identical references, including two nulls, compare equal, and a lone null sorts first.
		// Within one year, month 3 day 5 sorts before month 3 day 12, which sorts before month 4
		// day 1.
		if (m1 == m2)
			return 0;
		if (m1 == null)
			return -1;
		else if (m2 == null)
			return 1;
		else if (m1.equals(m2))
			return 0;
		else if (m1.getCalendar().getYear() < m2.getCalendar().getYear())
			return -1;
		else if (m1.getCalendar().getYear() > m2.getCalendar().getYear())
			return 1;
		else if (m1.getMonth().getMonthNumber() < m2.getMonth().getMonthNumber())
			return -1;
		else if (m1.getMonth().getMonthNumber() > m2.getMonth().getMonthNumber())
			return 1;
		else if (m1.getDay() < m2.getDay())
			return -1;
		else if (m1.getDay() > m2.getDay())
			return 1;
		else
			return 0;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareMaturity((PopupItem)o1, (PopupItem)o2);
	}
}
