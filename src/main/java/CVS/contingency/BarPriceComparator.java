/*
 * Orders VwapBar objects by ascending price for the generic sorter. A null bar sorts after any
 * non-null bar. The owning splitter is only checked for non-null and is not kept.
 */
package CVS.contingency;

import CVS.util.ObjectComparator;

import java.util.Objects;

//---------------------------------------------------
// Class : BarPriceComparator
//---------------------------------------------------

class BarPriceComparator implements ObjectComparator {
	BarPriceComparator(VwapSplitter owner) {
		Objects.requireNonNull(owner);
	}

	public int compareByPrice(VwapBar bar1, VwapBar bar2) {
		if (bar1 == null)
			return 1;
		if (bar2 == null)
			return -1;
		if (bar1 == bar2)
			return 0;
		return Double.compare(bar1.getPrice(), bar2.getPrice());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareByPrice((VwapBar) o1, (VwapBar) o2);
	}

}
