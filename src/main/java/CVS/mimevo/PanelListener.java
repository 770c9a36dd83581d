/*
 * Frame listener that calls the owning panel's reapplySettings on each frame attach and ignores
 * detaches; the owner must not be null.
 */
package CVS.mimevo;

import CVS.workspace.FrameStateChangeListener;
import CVS.workspace.WorkspaceFrame;

import java.util.Objects;

/**
 * Reapplies the matrix settings when the frame is activated.
 * **/
class PanelListener implements FrameStateChangeListener {
	final MimeVoPanel owner;
	PanelListener(MimeVoPanel thisOwner) {
		this.owner = Objects.requireNonNull(thisOwner);
	}
	@Override
	public void onFrameAttached(WorkspaceFrame paramWorkspaceFrame) {
		this.owner.reapplySettings();		
	}
	
	@Override
	public void onFrameDetached(WorkspaceFrame paramWorkspaceFrame) {
	}
}
