package CVS.volatility;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.Strategy;
import CVS.contract.YearCode;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

import java.util.Objects;

/**
 * Compare two strategies according to the delivery months of their first
 * differing legs, from the near futures to the far futures.
 */
class StrategyComparator implements ObjectComparator {
	
	/**
	 * Create a comparator for comparing the strategies to find the best one for
	 * the calculation.
	 * 
	 * @param container the container where this object lives
	 */
	StrategyComparator(UnderlyingCalendarSpread container) {
		// The container is only checked for null; the comparator keeps no state.
		Objects.requireNonNull(container);
	}

	/**
	 * Compare the strategies according to the delivery months of the first
	 * differing legs.
	 * 
	 * @param strategy1 the first strategy
	 * @param strategy2 the second strategy
	 * @return a negative integer, zero, or a positive integer as strategy1 is
	 * less than, equal to, or greater than strategy2
	 */
	public int compareStrategies(Strategy strategy1, Strategy strategy2) {
		try {
			ObjectListView legs1 = strategy1.getLegs();
			ObjectListView legs2 = strategy2.getLegs();
			// Only legs up to the shorter leg count are compared; strategies that match on those
			// compare equal.
			int count = Math.min(legs1.size(), legs2.size());
			for (int i=0; i<count; i++) {
				Contract outright1 = (Contract)legs1.get(i);
				Contract outright2 = (Contract)legs2.get(i);
				// Legs that are equal are skipped, so the first leg that differs decides the
				// order.
				if (outright1.equals(outright2))
					continue;
				
				// compare the expiration date
				YearCode years1 = outright1.getSettings();
				YearCode years2 = outright2.getSettings();
				if (years1.getYear() < years2.getYear())
					return -1;
				else if (years1.getYear() > years2.getYear())
					return 1;
				
				FutureMonthCode months1 = outright1.getPricing();
				FutureMonthCode months2 = outright2.getPricing();
				if (months1.getMonthNumber() < months2.getMonthNumber())
					return -1;
				else if (months1.getMonthNumber() > months2.getMonthNumber())
					return 1;
				
				// same delivery month
				return 0;
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Undelying estimation, Calendar Spread method, sort strategy, compare: " + strategy1 + " with " + strategy2);
		}
		// An error while comparing counts as equal, so the sort still completes.
		return 0;
	}

	/**
	 * Compare the strategies according to the delivery months of the first
	 * differing legs.
	 * 
	 * @param object1 the first strategy
	 * @param object2 the second strategy
	 * @return a negative integer, zero, or a positive integer as strategy1 is
	 * less than, equal to, or greater than strategy2
	 */
	@Override
	public int compare(Object object1, Object object2) {
		return compareStrategies((Strategy)object1, (Strategy)object2);
	}

}
// end of file
