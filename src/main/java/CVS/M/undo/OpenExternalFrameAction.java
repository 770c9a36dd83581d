package CVS.M.undo;

import CVS.CVSApplication;
import CVS.workspace.ExternalFrame2;
import CVS.workspace.Undoable;
import CVS.workspace.WorkspaceManager;
import CVS.workspace.WorkspacesFrame;
import CVS.M.linked.FrameGroupManager;

/**
 * This class represents undoable action - "open external frame".
 */
public class OpenExternalFrameAction implements Undoable
{
	private ExternalFrameState frameData;

	/**
	 * Standard constructor.
	 * 
	 * @param status
	 *            state of the frame, that was opened
	 */
	public OpenExternalFrameAction(ExternalFrameState status)
	{
		frameData = status;
	}

	/**
	 * @see Undoable#release()
	 */
	@Override
	public void release()
	{
		if (frameData != null) {
			frameData.release();
			frameData = null;
		}
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		return "Open external frame: " + frameData.getTitle();
	}

	/**
	 * Do undo.
	 * 
	 * @see Undoable#execute()
	 */
	@Override
	public void execute()
	{
		// After release() the saved state is gone and undo does nothing.
		if (frameData == null) return;

		WorkspacesFrame s = CVSApplication.getInstance().getWorkspacesFrame();
		WorkspaceManager manager = s.frameMenuModel();
		if (manager == null) return;

		//
		// create new external frame
		//
		String name = s.getSettingsStore().registerName(frameData.getFrameId(), false);
		ExternalFrame2 frame = manager.createExternalFrame(frameData.getTitle(), name, null, null);
		// If no frame can be created, bounds, content and layout are not restored.
		if (frame == null) return;
		// Bounds and maximized state come from the saved state; the content restore is only queued
		// through the undo manager.
		frame.setBounds(frameData.getBounds());
		frame.setMaximizedState(frameData.getState());

		//
		// load it's content
		//
		ExternalFrameBackupManager.getInstance().restoreFrame(frameData.getContentPaneType(), frame);

		//
		// restore frame layout
		//
		FrameGroupManager gr = manager.getGroupManager();
		if (gr != null) gr.restoreGroupSettings(frame, frameData.getSettings());
	}
}
