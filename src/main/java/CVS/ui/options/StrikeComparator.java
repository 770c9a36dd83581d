package CVS.ui.options;

import java.util.Objects;

import CVS.cache.ContractCode;
import CVS.util.ObjectComparator;

/** Strikes comparator. */
class StrikeComparator implements ObjectComparator
	{
	/** Create strikes comparator. */
	StrikeComparator(OptionsView view) { Objects.requireNonNull(view); }
	
	//---------------------------------------------------------------------------------------------
	// Implementation
	
	/* Compares by strike price.
	 * @return Compare result.
	 * @param p1 Strike code.
	 * @param p2 Strike code. */
	public int compareByStrike(ContractCode p1, ContractCode p2) { return Double.compare(p1.getPrice(), p2.getPrice()); }
	
	/** {@inheritDoc} */
	@Override
	public int compare(Object o1, Object o2) { return compareByStrike((ContractCode)o1, (ContractCode)o2); }
	}
