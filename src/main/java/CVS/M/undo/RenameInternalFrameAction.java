package CVS.M.undo;

import CVS.CVSApplication;
import CVS.workspace.ContentFrame;
import CVS.workspace.Undoable;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.WorkspaceKey;

/**
 * This class represents undoable action - "Rename internal frame".
 */
public class RenameInternalFrameAction implements Undoable
{
	/**
	 * Identification number of workspace, to which frame belongs.
	 */
	private WorkspaceKey desktopId;

	/**
	 * Old frame title. Name, that was before renaming.
	 */
	private String oldTitle;

	/**
	 * New title - title, which is after rename.
	 */
	private String newTitle;

	/**
	 * Standard constructor.
	 * 
	 * @param desktopId
	 *            workspace desktop key, on which was renamed frame
	 * @param oldTitle
	 *            old frame title
	 * @param newTitle
	 *            new frame title
	 */
	public RenameInternalFrameAction(WorkspaceKey desktopId, String oldTitle, String newTitle)
	{
		this.desktopId = desktopId;
		this.oldTitle = oldTitle;
		this.newTitle = newTitle;
	}

	/**
	 * @see Undoable#release()
	 */
	@Override
	public void release()
	{
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		return "Rename internal frame: " + oldTitle + " to: " + newTitle;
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
		WorkspaceDesktop d = CVSApplication.getInstance().getWorkspacesFrame().getDesktop(desktopId);
		// A missing desktop makes undo a no-op.
		if (d == null) return;

		// The frame is looked up by oldTitle on the saved desktop only and then given newTitle; if
		// no frame has oldTitle, nothing changes.
		ContentFrame frame = d.getFrameByTitle(oldTitle);

		//
		// if frame does not exist, do nothing
		//
		if (frame == null) return;

		//
		// rename frame
		//
		d.renameFrame(frame, newTitle);
	}
}
