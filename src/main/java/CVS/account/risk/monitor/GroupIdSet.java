package CVS.account.risk.monitor;

import java.util.HashSet;

import CVS.LifecycleObject;

/**
 * This object is responsible for maintaining the set of account
 * groups that were either expanded or collapsed by the user.
 *
 */
class GroupIdSet extends LifecycleObject {
	
	/**
	 * The accounts of the groups contained in this set
	 */
	private HashSet ids;
	
	public GroupIdSet() {
		ids = new HashSet();
	}
	
	/**
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release() {
		if (isReleased2()) return;
		
		// Release only empties the set.
		ids.clear();
		
		super.release();
	}
	
	/**
	 * Add the specified account group to the set
	 * @param gr the account group to add
	 */
	public void add(GroupRow gr) {
		// The set is keyed by the row's wrapped group, not by the row, so a different GroupRow
		// wrapping the same group object is found by contains.
		ids.add(gr.getAccount());
	}
	
	/**
	 * Remove the specified account group  from the set
	 * @param gr the account group to be removed
	 */
	public void remove(GroupRow gr) {
		ids.remove(gr.getAccount());
	}
	
	/**
	 * Test if the specified account group is contained in the set
	 * @param gr the account group to be tested.
	 * @return true if the account group is contained in the set;
	 * false otherwise.
	 */
	public boolean contains(GroupRow gr) {
		return ids.contains(gr.getAccount());
	}
}
