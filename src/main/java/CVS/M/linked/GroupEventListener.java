package CVS.M.linked;

import CVS.workspace.WorkspaceFrame;

import java.util.Objects;

/**
 * Hands the group commands that a registered frame's title bar sends on to the frame group
 * manager.
 */
class GroupEventListener implements FrameTitleListener {
	
	final FrameGroupManager owner;
	
	GroupEventListener(FrameGroupManager owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
		}

	@Override
	public void applyTitle(WorkspaceFrame frame, String title) {
		owner.processGroupEvent(frame, title);
		}
	}
