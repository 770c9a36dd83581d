package CVS.M.undo;

import CVS.workspace.ContentFrame;
import CVS.workspace.Undoable;

/**
 * This class represents undoable action - "persistent internal frame".
 */
public class PersistentInternalFrameAction implements Undoable
{
	/**
	 * Internal frame Id.
	 */
	private InternalFrameIdentifier frameId;

	/**
	 * Frame persistent layout name.
	 */
	private String layoutName;

	/**
	 * Standard constructor.
	 * 
	 * @param frame
	 *            frame that was changed
	 * @param layoutName
	 *            frame persistent layout name
	 */
	public PersistentInternalFrameAction(ContentFrame frame, String layoutName)
	{
		this.layoutName = layoutName;
		// identify returns null on failure; the undo then finds no frame.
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
		return "Persistent internal frame: " + frameId;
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
		// A null id, after release() or a failed identify, makes findFrame report and return null,
		// so nothing is reapplied.
		if (frame == null) return;

		//
		// reapply layout, if it is not the stored one
		//
		if (layoutName != frame.getFrameType()) frame.onFrameDetached(frame);
	}
}
