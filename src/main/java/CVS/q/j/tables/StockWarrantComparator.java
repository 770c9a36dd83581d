/*
 * Orders SW quote adapters by the getValue() of their SwDerivative quotes. Null adapters sort
 * last, and a null quote counts as NaN, which sorts above every number.
 */
package CVS.q.j.tables;

import CVS.quote.display.AbstractQuoteAdapter;
import CVS.derivatives2.SwDerivative;
import CVS.util.ObjectComparator;

class StockWarrantComparator implements ObjectComparator {
	
	StockWarrantComparator ( StockWarrantTable parent ) {}

	public int compareItems ( AbstractQuoteAdapter a, AbstractQuoteAdapter b ) {
		if (a==b) return 0;
		else if (a==null) return 1;
		else if (b==null) return -1;
		else {

			// Quotes that are not SwDerivative instances throw ClassCastException here.
			SwDerivative q1 = (SwDerivative)(a.getQuote());
			SwDerivative q2 = (SwDerivative)(b.getQuote());

			double u1 = q1 == null ? Double.NaN : q1.getValue();
			double u2 = q2 == null ? Double.NaN : q2.getValue();

			// Values of 4.0 and 7.5 give -1, and two NaN values give 0.
			int rc = Double.compare(u1, u2);

			return rc;

		}
		
	}

	@Override
	public int compare ( Object o1, Object o2 ) {
		return compareItems((AbstractQuoteAdapter)o1, (AbstractQuoteAdapter)o2);
	}

}
