/*
 * Orders CW quote adapters by the strike of their CwDerivative quotes under Double.compare. A null
 * adapter sorts after any other, and a null quote counts as NaN, which places it after all real
 * strikes.
 */
package CVS.q.j.tables;

import CVS.quote.display.AbstractQuoteAdapter;
import CVS.derivatives2.CwDerivative;
import CVS.util.ObjectComparator;

class CoveredWarrantComparator implements ObjectComparator {
	
	CoveredWarrantComparator ( CoveredWarrantTable parent ) {}

	public int compareItems ( AbstractQuoteAdapter a, AbstractQuoteAdapter b ) {
		if (a==b) return 0;
		else if (a==null) return 1;
		else if (b==null) return -1;
		else {

			// Quotes that are not CwDerivative instances fail with ClassCastException.
			CwDerivative q1 = (CwDerivative)(a.getQuote());
			CwDerivative q2 = (CwDerivative)(b.getQuote());

			double v1 = q1==null ? Double.NaN : q1.getStrike();
			double v2 = q2==null ? Double.NaN : q2.getStrike();

			// Strikes 12.0 and 9.5 give 1, so the 9.5 entry comes first.
			int rc = Double.compare(v1,v2);

			return rc;

		}
		
	}

	@Override
	public int compare ( Object o1, Object o2 ) {
		return compareItems((AbstractQuoteAdapter)o1, (AbstractQuoteAdapter)o2);
	}
	
}
