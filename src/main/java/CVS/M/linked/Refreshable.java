/*
 * Single refresh hook, passed by FrameLinks to the master frame overlay.
 */
package CVS.M.linked;

public interface Refreshable {	
	void refresh();
	}
