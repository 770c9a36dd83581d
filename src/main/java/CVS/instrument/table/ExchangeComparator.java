/*
 * Orders position rows alphabetically by the name of each row's contract, and serves as the
 * comparator that the group builder uses to sort leaf rows.
 */
package CVS.instrument.table;

import CVS.contract.Contract;
import CVS.util.ObjectComparator;

// sort in alphabetic order by contract name
class ExchangeComparator implements ObjectComparator
	{
	public int compareByExchange(PositionRow item1, PositionRow item2)
		{
		// A missing row or a row without a contract counts as an empty name, so such rows sort
		// before every non-empty name.
		String name1 = "";
		Contract contract = item1 != null ? item1.getInstrument() : null;
		if (contract != null) name1 = contract.getName();
		
		String name2 = "";
		contract = item2 != null ? item2.getInstrument() : null;
		if (contract != null) name2 = contract.getName();
			
		return name1.compareTo(name2);
		}
	
	@Override
	public int compare(Object item1, Object item2)
		{
		// Both arguments must be position rows; any other type fails the cast.
		return compareByExchange((PositionRow)item1, (PositionRow)item2);
		}
	}
