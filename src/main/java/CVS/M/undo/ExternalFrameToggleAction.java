package CVS.M.undo;

import CVS.CVSApplication;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ContentFrame;
import CVS.workspace.ExternalFrame2;
import CVS.workspace.ExternalFrameManager2;
import CVS.workspace.GroupedWorkspaceWindow;
import CVS.workspace.MaximizedState;
import CVS.workspace.Undoable;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.WorkspaceManager;
import CVS.workspace.WorkspacesFrame;
import CVS.M.linked.FrameGroupManager;
import CVS.xml.XmlNode;

import java.awt.Rectangle;
import java.util.Iterator;

/**
 * This class represents "external frame toggle action". This is user change, where he may toggle between
 * external frame and internal frame state. No matter which action was executed (external frames to internal
 * frame or internal frame to external frames), we need only original frame description (title and frame id).
 */
public class ExternalFrameToggleAction implements Undoable
{
	/**
	 * Frame title.
	 */
	private String title;

	/**
	 * Frame ID (content ID).
	 */
	private String frameId;

	/**
	 * Frame x bounds.
	 */
	private int boundsX;

	/**
	 * Frame y bounds.
	 */
	private int boundsY;

	/**
	 * Frame width bounds.
	 */
	private int boundsWidth;

	/**
	 * Frame height bounds.
	 */
	private int boundsHeight;

	/**
	 * Maximize state.
	 */
	private MaximizedState maximizeState;

	/**
	 * Frame layout information
	 */

	private XmlNode layoutInfo;

	/**
	 * Flag for externalization ('true' = internal frame will be externalized, 'false' = external frame will be
	 * internalized).
	 */
	private boolean externalize;

	/**
	 * Flag saying, if frames must by activated.
	 */
	private boolean activate;

	/**
	 * Standard constructor.
	 * 
	 * @param frame
	 *            external frame
	 * @param externalize
	 *            'true' to externalize internal frame, 'false' to internalize external frame
	 */
	public ExternalFrameToggleAction(ExternalFrame2 frame, boolean externalize, boolean activate)
	{
		// Only plain values are copied from the frame; execute() finds the frame again by title
		// and frame type, so no frame reference is kept.
		this.externalize = externalize;
		this.activate = activate;

		title = frame.getTitle();
		frameId = frame.getActiveContent().getFrameType();

		// These are the current bounds even when maximized; on undo a maximized frame gets them as
		// its normal bounds.
		Rectangle bounds = frame.getBounds();
		boundsX = bounds.x;
		boundsY = bounds.y;
		boundsWidth = bounds.width;
		boundsHeight = bounds.height;
		maximizeState = frame.getMaximizedState();
		layoutInfo = FrameGroupManager.createGroupSettings(frame);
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
		if (externalize) return "Externalize internal frame: " + title;

		return "Internalize external frame: " + title;
	}

	/**
	 * Do undo.
	 * 
	 * @see Undoable#execute()
	 */
	@Override
	public void execute()
	{
		ExternalFrame2 frame;

		// 'false' here means the undo internalizes: an external frame with the saved title and
		// frame type is searched for.
		if (!externalize) {
			//
			// if there is no frame (with specified information), do nothing
			//
			Iterator<?> it = CVSApplication.getInstance().getWorkspacesFrame().workspaceIterator();
			if (it == null) return;

			frame = null;
			while (it.hasNext()) {
				// Every element of the workspace iterator is cast to ExternalFrame2; the first
				// frame matching both title and frame type wins.
				ExternalFrame2 l = (ExternalFrame2) it.next();
				if (l.getTitle().equals(title) && l.getActiveContent().getFrameType().equals(frameId)) {
					frame = l;
					break;
				}
			}
			if (frame == null) return;

			//
			// internalize external frame
			//
			ExternalFrameManager2.getInstance().onPrepareInternalize(frame);
			frame.autoArrange(activate);
			AbstractContentPane form = frame.getActiveContent();
			frame.notifyListeners();

			// The internal frame is reached through the content pane after listeners are notified;
			// without it, bounds, state and layout stay as they are.
			ContentFrame f = (ContentFrame) form.getFrameReference();
			if (f == null) return;

			// A maximized frame gets the saved rectangle as its normal bounds, so un-maximizing
			// returns to it; the state is applied after the bounds.
			if (maximizeState == MaximizedState.MAXIMIZED_NONE) f.setBounds(boundsX, boundsY, boundsWidth, boundsHeight);
			else f.setNormalBounds(new Rectangle(boundsX, boundsY, boundsWidth, boundsHeight));

			f.setExtendedState(maximizeState);

			//
			// restore frame layout
			//
			WorkspaceDesktop desktop = (WorkspaceDesktop) f.getDesktopPane();
			// Group layout is restored only on grouped desktops.
			if (!(desktop instanceof GroupedWorkspaceWindow)) return;

			GroupedWorkspaceWindow wr = (GroupedWorkspaceWindow) desktop;
			FrameGroupManager manager = wr.snapshotFrames();
			if (manager != null) manager.restoreGroupSettings(f, layoutInfo);
		}
		else {
			//
			// if there is no current workspace (with specified information), do nothing
			//
			WorkspacesFrame s = CVSApplication.getInstance().getWorkspacesFrame();
			// Only the current workspace is searched, so a frame on another workspace is not
			// found.
			WorkspaceDesktop desktop = s.currentWorkspace();
			if (desktop == null) return;

			ContentFrame f = desktop.findFrameByTitleAndId(title, frameId);
			if (f == null) return;

			//
			// externalize internal frame
			//
			ExternalFrameManager2.getInstance().prepareExternalize(f);
			f.fireSwitched(); // dispatch content

			if (activate) {
				desktop.enableAutoArrange(false);
			}
			desktop.enableAutoArrange(activate);

			//
			// restore frame layout
			//
			WorkspaceManager manager = s.frameMenuModel();
			FrameGroupManager gr = manager.getGroupManager();
			if (gr != null) gr.restoreSettingsEntry(layoutInfo);
		}
	}
}
