package CVS.pricing2;

import CVS.contract.ContractDetails;
import CVS.util.ObjectComparator;

class MaturityComparator
	implements ObjectComparator
{
	MaturityComparator ( TheoreticalComputer container ) { }

	/**
	 * compare the instruments based on their maturity.
	 * @param anItem the first item to be compared
	 * @param another the second item to be compared
	 * @return <li>-1 if the item matures before <code>another</code><br>/<li>0 if both are the
	 * same item<br>/<li>1 if it matures after; items of the same maturity are ordered by identity
	 */
	public int compareByMaturity ( ContractDetails anItem, ContractDetails another )
	{
		int result = 0;

		// Only the same instance compares as 0. Distinct items with equal timestamps are ordered
		// by their identity hash codes.
		if ( anItem == another )
		{
			result = 0;
		}	// if
		else if ( anItem.getTimestamp() < another.getTimestamp() )
		{
			result = -1;
		}	// if
		else if ( anItem.getTimestamp() > another.getTimestamp() )
		{
			result = 1;
		}	// if
		else
		{
			result = Integer.compare( System.identityHashCode( anItem ), System.identityHashCode( another ) );
		}	// else

		return result;
	}	// compareByMaturity

	/**
	 * Compare 2 objects.
	 * @param anItem an item
	 * @param another another item
	 * @return <li>1 if the first item is 'greater' than the second<br>
	 * <li>-1 if the first item is 'less' than the second<br>
	 * <li>0 when the items are considered as equal
	 */
	@Override
	public int compare ( Object anItem, Object another )
	{
		// Both arguments must be ContractDetails, or the cast throws.
		return compareByMaturity((ContractDetails) anItem, (ContractDetails) another);
	}	// compare


}	// MaturityComparator
