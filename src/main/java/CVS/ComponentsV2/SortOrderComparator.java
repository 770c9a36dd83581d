/*
 * Compares objects with the delegate, or by case-insensitive toString when none is set, and
 * negates the result for DESCENDING.
 */
package CVS.ComponentsV2;

import CVS.util.ObjectComparator;

class SortOrderComparator implements ObjectComparator
{
	private SortOrder2 order;
	private ObjectComparator delegate;

	public SortOrderComparator(DualListPanel owner, SortOrder2 order,
			ObjectComparator delegate)
	{
		this.order = order;
		this.delegate = delegate;
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		int multiplier = 1;

		if (this.order == SortOrder2.ASCENDING)
			multiplier = 1;
		else if (this.order == SortOrder2.DESCENDING)
			multiplier = -1;

		int nResult = 0;

		if (this.delegate == null)
			nResult = o1.toString().compareToIgnoreCase(o2.toString());
		else
			nResult = this.delegate.compare(o1, o2);

		// For example, "b" against "A" is positive, so DESCENDING makes it negative and "b" sorts
		// first; any other order keeps multiplier 1.
		return nResult * multiplier;
	}

}
