package CVS.ui.symbols;

import CVS.contract.Security;
import CVS.util.ObjectComparator;

import java.util.Objects;

/** Compares two (non-null) {@link Security}s alphabetically	 */
class SymbolComparator implements ObjectComparator
{
	SymbolComparator(SymbolListPanel p)	{

		Objects.requireNonNull(p);
	}

	/** Compares the symbols using the default short name for each symbol.  */
	public int compareSymbols(Security s1, Security s2)	{

		// Uses natural String order, so the comparison is case-sensitive and uppercase ASCII
		// letters sort before lowercase ones.
		return s1.getNameShort().compareTo(s2.getNameShort());
	}

	@Override
	public int compare(Object o1, Object o2)	{

		return compareSymbols((Security) o1, (Security) o2);
	}
}
