/*
 * Implemented by a group that spreads a listener's change to member frames.
 */
package CVS.M.linked;

public interface GroupChangeSource {

	void notifyChange(GroupFrameListener stranger, GroupChange change);
	}
