package CVS.orderentry;

import CVS.orderentry2.AccountGroup;
import CVS.util.ObjectFilter;

/**
 * The filter for the custom account-groups (with custom holdings).
 */
class CustomFilter implements ObjectFilter {


	/**
	 * Constructs the filter object.
	 */
	CustomFilter(AccountGroupsPanel owner) {
		super();
		
		if (owner == null) {
			throw new NullPointerException();
		}
		
	}

	/**
	 * Returns if the account-group is custom. 
	 */
	public boolean isCustom(AccountGroup accountGroup) {

		// A null group or any exception from getType() counts as not custom, so isCustom never
		// throws.
		try {
			return (accountGroup.getType() == AccountType.CUSTOM);
		}
		catch (Throwable e) {
			return false;
		}

	}

	@Override
	public boolean accept(Object object) {
		// The cast sits outside isCustom's catch, so a non-AccountGroup object throws
		// ClassCastException here.
		return isCustom((AccountGroup) object);
	}
}
