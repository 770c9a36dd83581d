/*
 * Callback that receives a title to apply to a workspace frame.
 */
package CVS.M.linked;

import CVS.workspace.WorkspaceFrame;

public interface FrameTitleListener {
	
	void applyTitle(WorkspaceFrame frame, String title);
	
	}
