/*
 * Orders DW quote adapters by the getValue() of their DwDerivative quotes. Null adapters sort
 * last, and a null quote counts as NaN, which sorts after every number.
 */
package CVS.q.j.tables;

import CVS.quote.display.AbstractQuoteAdapter;
import CVS.derivatives2.DwDerivative;
import CVS.util.ObjectComparator;

class CallPutWarrantComparator implements ObjectComparator {
	
	CallPutWarrantComparator ( CallPutWarrantTable parent ) {}

	public int compareItems ( AbstractQuoteAdapter a, AbstractQuoteAdapter b ) {
		// The identity check comes first, so two nulls compare equal. Double.compare ranks NaN
		// above positive infinity, so 3.5 against a null quote gives -1.
		if (a==b) return 0;
		else if (a==null) return 1;
		else if (b==null) return -1;
		else {

			DwDerivative q1 = (DwDerivative)(a.getQuote());
			DwDerivative q2 = (DwDerivative)(b.getQuote());

			double v1 = q1==null ? Double.NaN : q1.getValue();
			double v2 = q2==null ? Double.NaN : q2.getValue();

			int rc = Double.compare(v1,v2);

			return rc;

		}
		
	}

	@Override
	public int compare ( Object o1, Object o2 ) {
		return compareItems((AbstractQuoteAdapter)o1, (AbstractQuoteAdapter)o2);
	}
	
}
