package CVS.M.undo;

import CVS.CVSApplication;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ContentFrame;
import CVS.workspace.ExternalFrame2;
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
 * This class represents "internal frame toggle action". This is user change, where he may toggle between external frame and
 * internal frame state. Full description of internal and external frame differs and so both descriptions are created during
 * intialization of this object.
 */
public class InternalFrameToggleAction implements Undoable
{
	/**
	 * Frame identifier.
	 */
	private InternalFrameIdentifier frameId;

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
	 * Flag saying, if desktop has been in internal mode.
	 */
	private boolean desktopFlag;

	/**
	 * Flag saying, if external frame will be internalized ('false' = internal frame will be externalized).
	 */
	private boolean externalize;

	/**
	 * Standard constructor.
	 * 
	 * @param frame
	 *            internal frame
	 * @param externalize
	 *            'true' to internalize external frame, 'false' to externalize internal frame
	 */
	public InternalFrameToggleAction(ContentFrame frame, boolean externalize)
	{
		// Unlike ExternalFrameToggleAction, 'true' here means the undo internalizes an external
		// frame and 'false' that it externalizes an internal one.
		this.externalize = externalize;

		frameId = FrameIdentifierResolver.getInstance().identify(frame);
		// The frame must sit on a WorkspaceDesktop; its internal-mode flag is reused as the
		// auto-arrange flag on undo.
		desktopFlag = ((WorkspaceDesktop) frame.getDesktopPane()).isAutoArrange();

		Rectangle r;
		// For a maximized frame the normal bounds are kept, so the un-maximized size can be
		// restored.
		if (frame.isMaximum()) r = frame.getNormalBounds();
		else r = frame.getBounds();
		boundsX = r.x;
		boundsY = r.y;
		boundsWidth = r.width;
		boundsHeight = r.height;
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
		if (externalize) return "Internalize external frame: " + frameId.getFrameTitle();

		return "Externalize internal frame: " + frameId.getFrameTitle();
	}

	/**
	 * Do undo.
	 * 
	 * @see Undoable#execute()
	 */
	@Override
	public void execute()
	{
		WorkspacesFrame s = CVSApplication.getInstance().getWorkspacesFrame();
		ContentFrame f;

		if (externalize) {
			//
			// if there is no external frame (with specified information), do nothing
			//
			Iterator<?> it = s.workspaceIterator();
			if (it == null) return;

			ExternalFrame2 l = null;
			while (it.hasNext()) {
				// Every element is cast to ExternalFrame2; the first match on title and frame key
				// wins.
				ExternalFrame2 fl = (ExternalFrame2) it.next();
				if (fl.getTitle().equals(frameId.getFrameTitle())
						&& fl.getActiveContent().getFrameType().equals(frameId.getFrameKey())) {
					l = fl;
					break;
				}
			}
			if (l == null) return;

			//
			// internalize external frame
			//
			AbstractContentPane form = l.getActiveContent();
			l.notifyListeners();

			// The internal frame is reached through the content pane after listeners are notified;
			// without it nothing more is restored.
			f = (ContentFrame) form.getFrameReference();
			if (f == null) return;

			if (maximizeState == MaximizedState.MAXIMIZED_NONE) f.setBounds(boundsX, boundsY, boundsWidth, boundsHeight);
			else f.setNormalBounds(new Rectangle(boundsX, boundsY, boundsWidth, boundsHeight));

			// State is set after bounds, then auto-arrange follows the desktop mode captured at
			// construction.
			f.setExtendedState(maximizeState);
			f.autoArrange(desktopFlag);

			//
			// restore frame layout
			//
			WorkspaceDesktop desktop = (WorkspaceDesktop) f.getDesktopPane();
			if (!(desktop instanceof GroupedWorkspaceWindow)) return;

			GroupedWorkspaceWindow wr = (GroupedWorkspaceWindow) desktop;
			FrameGroupManager manager = wr.snapshotFrames();
			if (manager != null) manager.restoreGroupSettings(f, layoutInfo);
		}
		else {
			//
			// find frame
			//
			f = FrameIdentifierResolver.getInstance().findFrame(frameId);
			// findFrame returns null on any lookup error, so a stale identifier ends the undo
			// quietly.
			if (f == null) return;

			//
			// externalize internal frame
			//
			f.autoArrange(false);
			f.fireSwitched(); // dispatch content

			//
			// restore frame layout
			//
			WorkspaceManager manager = s.frameMenuModel();
			FrameGroupManager gr = manager.getGroupManager();
			if (gr != null) gr.restoreSettingsEntry(layoutInfo);
		}
	}
}
