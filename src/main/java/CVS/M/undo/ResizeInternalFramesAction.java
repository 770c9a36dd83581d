package CVS.M.undo;

import CVS.CVSApplication;
import CVS.workspace.FrameStatus;
import CVS.workspace.Undoable;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.WorkspaceKey;

/**
 * This class represents undoable action - "Resize internal frame".
 */
public class ResizeInternalFramesAction implements Undoable
{
	/**
	 * Frame statuses to be restored.
	 */
	private FrameStatus resizer;

	/**
	 * Standard constructor.
	 * 
	 * @param resizer
	 *            frame statuses before resize
	 */
	public ResizeInternalFramesAction(FrameStatus resizer)
	{
		this.resizer = resizer;
	}

	/**
	 * Release object.
	 * 
	 * @see Undoable#release()
	 */
	@Override
	public void release()
	{
		if (resizer != null) {
			resizer.release();
			resizer = null;
		}
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		return "Resize internal frames";
	}

	/**
	 * Do undo.
	 * 
	 * @see Undoable#execute()
	 */
	@Override
	public void execute()
	{
		if (resizer == null) return;

		// The desktop key comes from the saved statuses themselves; after release() or without a
		// key undo does nothing.
		WorkspaceKey desktopId = resizer.getWorkspaceKey();
		if (desktopId == null) return;

		//
		// if there is no desktop (with specified information), do nothing
		//
		WorkspaceDesktop d = CVSApplication.getInstance().getWorkspacesFrame().getDesktop(desktopId);
		// Statuses are applied to this one desktop only.
		if (d == null) return;

		//
		// apply statuses to the frames of the desktop
		//
		resizer.applyStatus(d);
	}
}
