/*
 * Content pane hook for joining or leaving a group and receiving its changes.
 */
package CVS.M.linked;

public interface GroupFrameListener {
	
	void attachGroup(GroupChangeSource group);
	
	void detachGroup(GroupChangeSource group);

	void unsubscribeChange(GroupChange change);
	
	void subscribeChange(GroupChange change);
	

	}
