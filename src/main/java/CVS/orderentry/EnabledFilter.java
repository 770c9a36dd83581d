package CVS.orderentry;

import CVS.orderentry2.AccountGroup;
import CVS.util.ObjectFilter;

/**
 * The filter for the enabled (saved) account-groups.
 */
class EnabledFilter implements ObjectFilter {


	/**
	 * Constructs the filter object.
	 */
	EnabledFilter(AccountGroupsPanel owner) {
		super();
		
		if (owner == null) {
			throw new NullPointerException();
		}
		
	}

	/**
	 * Returns if the account-group is enabled. 
	 */
	public boolean isEnabled(AccountGroup accountGroup) {

		// A null group or any exception from isSaved() yields false, so such groups are treated as
		// disabled.
		try {
			return accountGroup.isSaved();
		}
		catch (Throwable e) {
			return false;
		}

	}

	@Override
	public boolean accept(Object object) {
		return isEnabled((AccountGroup) object);
	}
}
