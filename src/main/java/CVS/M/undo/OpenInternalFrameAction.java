package CVS.M.undo;

import CVS.CVSApplication;
import CVS.workspace.ContentFrame;
import CVS.workspace.GroupedWorkspaceWindow;
import CVS.workspace.Undoable;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.WorkspaceKey;
import CVS.M.linked.FrameGroupManager;

/**
 * This class represents undoable action - "open internal frame".
 */
public class OpenInternalFrameAction implements Undoable
{
	/**
	 * Identification number of workspace, to which frame belonged, when closed.
	 */
	private WorkspaceKey desktopId;

	/**
	 * Frame description.
	 */
	private InternalFrameDescriptor frameDescriptor;

	/**
	 * Flag saying, if frames must by activated.
	 */
	private boolean activate;

	/**
	 * Standard constructor.
	 * 
	 * @param desktopId
	 *            workspace desktop key, on which was opened frame
	 * @param descriptor
	 *            frame descriptor, that was opened
	 * @param activate
	 *            flag saying, if frames must be activated
	 */
	public OpenInternalFrameAction(WorkspaceKey desktopId, InternalFrameDescriptor descriptor, boolean activate)
	{
		this.desktopId = desktopId;
		this.frameDescriptor = descriptor;
		this.activate = activate;
	}

	/**
	 * @see Undoable#release()
	 */
	@Override
	public void release()
	{
		if (frameDescriptor != null) {
			frameDescriptor.release();
			frameDescriptor = null;
		}
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		return "Open internal frame: " + frameDescriptor.getTitle() + " Frame id= " + frameDescriptor.getComponentId();
	}

	/**
	 * Do undo.
	 * 
	 * @see Undoable#execute()
	 */
	@Override
	public void execute()
	{
		//
		// if there is no desktop (with specified information), do nothing
		//
		if (desktopId == null || frameDescriptor == null) return;
		// Only the saved desktop is used; a null key, a released descriptor or a missing desktop
		// make undo a no-op.
		WorkspaceDesktop d = CVSApplication.getInstance().getWorkspacesFrame().getDesktop(desktopId);
		if (d == null) return;

		//
		// open specific frame
		//
		ContentFrame frame = d.addPersistentFrame(frameDescriptor.getComponentId(), frameDescriptor.getContainerId(),
				frameDescriptor.getTitle(), frameDescriptor.getBounds());
		if (frame != null) {
			// The frame is created at the saved normal bounds, then the maximized state is applied
			// on top.
			frame.setExtendedState(frameDescriptor.getMaximizeState());

			//
			// restore form previous state
			//
			InternalFrameBackupManager.getInstance().restoreFrame(frameDescriptor.getLayoutKey(), frame);
			// The settings restore is queued and runs later; a null layout key makes it do
			// nothing.
			frame.autoArrange(activate);

			//
			// restore frame layout
			//
			if (d instanceof GroupedWorkspaceWindow) {
				// Grouping is restored only on grouped desktops that have a group manager.
				GroupedWorkspaceWindow wr = (GroupedWorkspaceWindow) d;
				FrameGroupManager manager = wr.snapshotFrames();
				if (manager != null) manager.restoreGroupSettings(frame, frameDescriptor.getLayoutInfo());
			}
		}
	}
}
