/*
 * Orders Pair2 entries by their Integer values; a failed cast or null value makes the pair compare
 * as equal.
 */
package CVS.quotes.ui;

import CVS.collections.Pair2;
import CVS.util.ObjectComparator;

class IntegerValueComparator implements ObjectComparator {
	
	IntegerValueComparator(QuotesPagesPane host){
		super();
		if (host==null) {
			throw new NullPointerException();
		}
	}
	
	public int compareValues(Pair2 o1, Pair2 o2) {
		try {
			int one = ((Integer)o1.getValue()).intValue();
			int two = ((Integer)o2.getValue()).intValue();
			// Example: values 5 and 3 give 2.
			return one - two;
		} catch (Throwable error) {
			return 0;
		}
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareValues((Pair2)o1,(Pair2)o2); 
	}
	
}
