package CVS.orderentry;

import CVS.orderentry2.AccountDescription;
import CVS.util.ObjectFilter;

/**
 * Filter that accepts account descriptions of the regular account type.
 */
class RegularSessionFilter implements ObjectFilter {

	@Override
	public boolean accept( Object item ) {
		try {
			// A null item, or any item that is not an AccountDescription, is rejected.
			AccountDescription prototype = (AccountDescription)item;
			return prototype.getAccountType() == AccountType.REGULAR;
		} catch (Throwable t) {
			return false;
		}
	}
}
