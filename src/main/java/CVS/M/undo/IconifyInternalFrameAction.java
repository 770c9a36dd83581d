package CVS.M.undo;

import CVS.workspace.ContentFrame;
import CVS.workspace.Undoable;
import CVS.workspace.WorkspaceDesktop;

/**
 * This class represents undoable action - "iconify internal frame".
 */
public class IconifyInternalFrameAction implements Undoable
{
	/**
	 * Internal frame Id.
	 */
	private InternalFrameIdentifier frameId;

	/**
	 * Iconified state.
	 */
	private boolean iconified;

	/**
	 * Flag saying, if desktop has been in internal mode.
	 */
	private boolean desktopFlag;

	/**
	 * Standard constructor.
	 * 
	 * @param frame
	 *            frame that was iconified
	 */
	public IconifyInternalFrameAction(ContentFrame frame)
	{
		//
		// For undo we need: frame IDentification & it's iconification status (before iconify).
		//
		iconified = frame.isIcon();
		// The desktop must be a WorkspaceDesktop; the identifier is null if identification failed.
		desktopFlag = ((WorkspaceDesktop) frame.getDesktopPane()).isAutoArrange();
		frameId = FrameIdentifierResolver.getInstance().identify(frame);
	}

	/**
	 * @see Undoable#release()
	 */
	@Override
	public void release()
	{
		frameId = null;
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		return "Iconify internal frame: " + frameId;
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
		// if there is no frame (with specified information), do nothing
		//
		ContentFrame frame = FrameIdentifierResolver.getInstance().findFrame(frameId);
		// After release() or a failed identify the id is null; findFrame then reports the error
		// and returns null, so undo does nothing.
		if (frame == null) return;

		//
		// Restore iconification to previous state
		//
		frame.iconify(iconified);
		// The icon state is set first, then auto-arrange follows the desktop mode captured at
		// construction.
		frame.autoArrange(desktopFlag);
	}
}
