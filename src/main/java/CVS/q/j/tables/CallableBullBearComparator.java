/*
 * Orders CBB quote adapters by the strike of their CbbDerivative quotes under Double.compare. Null
 * adapters sort last, and a null quote counts as NaN, which sorts above any strike.
 */
package CVS.q.j.tables;

import CVS.quote.display.AbstractQuoteAdapter;
import CVS.derivatives2.CbbDerivative;
import CVS.util.ObjectComparator;

class CallableBullBearComparator implements ObjectComparator {
	
	CallableBullBearComparator ( CallableBullBearTable parent ) {}

	public int compareItems ( AbstractQuoteAdapter a, AbstractQuoteAdapter b ) {
		if (a==b) return 0;
		else if (a==null) return 1;
		else if (b==null) return -1;
		else {

			// A quote that is not a CbbDerivative throws ClassCastException here.
			CbbDerivative q1 = (CbbDerivative)(a.getQuote());
			CbbDerivative q2 = (CbbDerivative)(b.getQuote());

			double v1 = q1 ==null ? Double.NaN : q1.getStrike();
			double v2 = q2 ==null ? Double.NaN : q2.getStrike();

			// Two NaN strikes compare equal, so two adapters with null quotes tie.
			int rc = Double.compare(v1,v2);
			
			return rc;

		}
		
	}

	@Override
	public int compare ( Object o1, Object o2 ) {
		return compareItems((AbstractQuoteAdapter)o1, (AbstractQuoteAdapter)o2);
	}
	
}
