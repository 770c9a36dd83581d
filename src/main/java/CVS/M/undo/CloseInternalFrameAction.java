package CVS.M.undo;

import CVS.CVSApplication;
import CVS.workspace.ContentFrame;
import CVS.workspace.Undoable;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.WorkspaceKey;

/**
 * This class represents undoable action - "Close internal frame".
 */
public class CloseInternalFrameAction implements Undoable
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
	 *            workspace desktop key, on which was closed frame
	 * @param descriptor
	 *            frame descriptor, that was closed
	 * @param activate
	 *            flag saying, if frames must be activated.
	 */
	public CloseInternalFrameAction(WorkspaceKey desktopId, InternalFrameDescriptor descriptor, boolean activate)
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
		return "Close internal frame: " + frameDescriptor.getTitle() + " Frame id= " + frameDescriptor.getComponentId();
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
		// if there is no desktop (with specifined ID), do nothing
		//
		if (desktopId == null || frameDescriptor == null) return;
		// Only the desktop the frame was on is searched; a null key, a released descriptor or a
		// missing desktop make this a no-op.
		WorkspaceDesktop d = CVSApplication.getInstance().getWorkspacesFrame().getDesktop(desktopId);
		if (d == null) return;

		ContentFrame frame = null;
		ContentFrame[] array = d.getFramesArray();
		// The first frame whose title and frame type match the descriptor's title and container ID
		// is taken; later duplicates are ignored.
		for (ContentFrame f : array) {
			if (f.getTitle().equals(frameDescriptor.getTitle())
					&& f.getContent().getFrameType().equals(frameDescriptor.getContainerId())) {
				frame = f;
				break;
			}
		}

		//
		// if frame does not exist, do nothing
		//
		if (frame != null) {
			// Auto-arrange is changed only when a frame was actually removed.
			frame.removeFromDesktop();
			d.enableAutoArrange(activate);
		}
	}
}
