package CVS.accountsummary.model;

import CVS.accountsummary.ui.BalanceFieldItem;
import CVS.util.ObjectComparator;

/** The sorter instance for the list of balance fields  */
class TagComparator implements ObjectComparator 
{
	/** Compares by the items' string form */
	public int compareItems(BalanceFieldItem item1, BalanceFieldItem item2)
	{
		// Case-sensitive String order of the display text, so "Z..." sorts before "a...".
		return item1.toString().compareTo(item2.toString());
	}

	@Override
	public int compare(Object obj1, Object obj2)
	{
		// Any element that is not a BalanceFieldItem throws ClassCastException.
		return compareItems((BalanceFieldItem)obj1, (BalanceFieldItem)obj2);
	}
}
