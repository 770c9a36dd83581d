package CVS.account.risk.monitor;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;

/**
 * This primitive object wraps account groups in a structure that makes
 * it easy for the risk monitor system to display the account groups
 * in a table.
 *
 */
class GroupRow extends AccountRiskData {
	
	/** Flags associated with group rows */
	private int flags;
	
	/** The child group components */
	private ObjectList children;
	
	GroupRow(AccountGroup2 group) {
		super(group);
		
		if (group != null) {
			// Each account is wrapped in a new AccountRiskData whose parent is this row. A null
			// group, as GroupRowPool creates, gives an empty child list.
			children = new ObjectList(group.size());
			for (AccountDescription account : (Iterable<AccountDescription>) group.getAccountList()) {
				AccountRiskData account0 = new AccountRiskData(account);
				account0.groupRow = this;
				children.add(account0);
			}
		}
		else {
			children = new ObjectList(0);
		}
	}
	
	/**
	 * Release the children of this group row
	 */
	@Override
	public void release() {
		children.clear();
		children.release();
	}
	
	/**
	 * Get the view of the children objects that are contained
	 * by this group row
	 * @return the children accounts
	 */
	ObjectListView getChildren() {
		return children.getView();
	}
	
	/**
	 * Check if this group row has the specified flag set
	 * @param flag the flag to be checked
	 * @return true if the flag is set; false otherwise
	 */
	public synchronized boolean hasFlag(int flag) {
		// True only when every bit of flag is set. With flags 0b0110, hasFlag(0b0010) is true and
		// hasFlag(0b0011) is false; hasFlag(0) is always true.
		return (flags & flag) == flag;
	}
	
	/**
	 * Set the specified flag on this group row
	 * @param flag the flag to be set
	 */
	public synchronized void addFlag(int flag) {
		flags |= flag;
	}
	
	/**
	 * Remove the specified flag from this group row
	 * @param flag the flag to be removed
	 */
	public synchronized void removeFlag(int flag) {
		flags &= ~flag;
	}
	
	/**
	 * @see CVS.account.risk.monitor.AccountRiskData#copyMarginValuesFrom(CVS.account.risk.monitor.AccountRiskData)
	 */
	@Override
	protected synchronized void copyMarginValuesFrom(AccountRiskData src) {
		super.copyMarginValuesFrom(src);
		
		// Flags are copied only from another GroupRow; a plain AccountRiskData source leaves them
		// unchanged.
		if (src instanceof GroupRow) {
			GroupRow groupSrc = (GroupRow)src;
			flags = groupSrc.flags;
		}
	}
	
	/**
	 * @see CVS.account.risk.monitor.AccountRiskData#copyFrom(CVS.account.risk.monitor.AccountRiskData)
	 */
	@Override
	protected synchronized void copyFrom(AccountRiskData src) {
		super.copyFrom(src);
		
		if (src instanceof GroupRow) {
			GroupRow groupSrc = (GroupRow)src;
			flags = groupSrc.flags;
		}
	}
	
	/**
	 * Clear this group row's data and flags
	 */
	@Override
	protected synchronized void clearValues() {
		super.clearValues();
		// Flags are reset with the data, so a cleared row starts with no flags set.
		flags = 0;
	}
}
