/*
 * Orders IW quote adapters by strike, and breaks ties with loadPriceRecord(). Null adapters sort
 * last, and a null quote yields NaN for both keys, which places it after every numeric value.
 */
package CVS.q.j.tables;

import CVS.quote.display.AbstractQuoteAdapter;
import CVS.derivatives2.IwDerivative;
import CVS.util.ObjectComparator;

class IndexWarrantComparator implements ObjectComparator {
	
	IndexWarrantComparator ( IndexWarrantTable parent ) {}

	public int compareItems ( AbstractQuoteAdapter a, AbstractQuoteAdapter b ) {
		if (a==b) return 0;
		else if (a==null) return 1;
		else if (b==null) return -1;
		else {

			IwDerivative q1 = (IwDerivative)(a.getQuote());
			IwDerivative q2 = (IwDerivative)(b.getQuote());

			double u1 = q1 == null ? Double.NaN : q1.getStrike();
			double u2 = q2 == null ? Double.NaN : q2.getStrike();

			// Double.compare treats 0.0 and -0.0 as different and NaN as equal to NaN. So two null
			// quotes reach the tie-break and compare equal.
			int rc = Double.compare(u1,u2);
			// secondary key, only consulted on equal strikes
			if (rc==0) {
				// Strikes of 10 and 10 with records of 3 and 5 give -1, so the first entry comes
				// first.
				double l1 = q1 == null ? Double.NaN : q1.loadPriceRecord();
				double l2 = q2 == null ? Double.NaN : q2.loadPriceRecord();
				rc = Double.compare(l1,l2);
			}

			return rc;

		}
		
	}

	@Override
	public int compare ( Object o1, Object o2 ) {
		return compareItems((AbstractQuoteAdapter)o1, (AbstractQuoteAdapter)o2);
	}
	
}
