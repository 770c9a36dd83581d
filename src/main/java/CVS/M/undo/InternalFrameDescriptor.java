package CVS.M.undo;

import CVS.workspace.ContentFrame;
import CVS.workspace.MaximizedState;
import CVS.M.linked.FrameGroupManager;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Rectangle;

/**
 * This class represents frame description for @ref OpenInternalFrameAction and @ref CloseInternalFrameAction. Frame description is used for frame internal/external presentation. This decription class doesn't define class for frame - it uses
 * ID for this purpose.
 */
public class InternalFrameDescriptor extends LifecycleObject
{
	/**
	 * This item is frame reference id - it is content ID, under which frame is repeatedly presented.
	 */
	private String componentId;

	/**
	 * Identification of container, which contains content of frame. Each container can contain content with the same internal
	 * identification. So this class is for extra identification.
	 */
	private String containerId;

	/**
	 * Frame title.
	 */
	private String title;

	/**
	 * Frame rectangle bounds.
	 */
	private Rectangle bounds;

	/**
	 * Represents frame maximized state
	 */
	private MaximizedState maximizeState;

	/**
	 * Information about selection (if switch to workspace, on which is frame located, selects this particular frame).
	 */
	private boolean selected;

	/**
	 * Frame grouping settings.
	 */
	private XmlNode layoutInfo;

	/**
	 * Identifier of layout information backup file.
	 */
	private String layoutKey;

	/**
	 * Constructor form the real @ref ContentFrame reference. This is primary method to create data.
	 * 
	 * @param frame
	 *            frame, from which we want data
	 */
	public InternalFrameDescriptor(ContentFrame frame)
	{
		// Any failure is reported, not thrown: fields read before the failure stay set and the
		// rest stay null, so a descriptor can be partial.
		try {
			componentId = frame.getContentId();
			containerId = frame.getContent().getFrameType();
			title = frame.getTitle();
			maximizeState = frame.getMaximizedState();
			// For a maximized frame the normal bounds are kept, so reopening restores the
			// un-maximized size.
			if (maximizeState == MaximizedState.MAXIMIZED_NONE) bounds = frame.getBounds();
			else bounds = frame.getNormalBounds();
			// Selection is taken from whether the title bar is visible.
			selected = frame.isTitleBarVisible();
			// Queues a copy of the content settings. The key is the undo file name, or null if the
			// backup failed, in which case restore does nothing.
			layoutKey = InternalFrameBackupManager.getInstance().backupFrame(frame);
			layoutInfo = FrameGroupManager.createGroupSettings(frame);
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "UNDO - Internal frame descriptor");
		}
	}

	/**
	 * Standard constructor for descriptor. For moving source use constructor with ContentFrame parameter.
	 * 
	 * @param containerId
	 *            container ID
	 * @param title
	 *            frame title
	 * @param bounds
	 *            frame bounds
	 * @param maximize
	 *            frame maximized state
	 * @param selected
	 *            frame activation state
	 * @param layoutKey
	 *            layout key
	 */
	public InternalFrameDescriptor(String containerId, String title, Rectangle bounds, MaximizedState maximize, boolean selected,
			String layoutKey)
	{
		// This constructor leaves componentId and layoutInfo null and backs up no settings.
		this.containerId = containerId;
		this.title = title;
		this.bounds = bounds;
		this.maximizeState = maximize;
		this.selected = selected;
		this.layoutKey = layoutKey;
	}

	/**
	 * @see LifecycleObject#release()
	 */
	@Override
	public void release()
	{
		// Guards against releasing twice.
		if (isReleased2()) return;
		super.release();
	}

	/**
	 * Get frame component ID.
	 * 
	 * @return ID
	 */
	public String getComponentId()
	{
		return componentId;
	}

	/**
	 * Get title for frame.
	 * 
	 * @return title
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Get bounds for frame.
	 * 
	 * @return frame bounds
	 */
	public Rectangle getBounds()
	{
		return bounds;
	}

	/**
	 * Get frame maximize state at the time, when descriptor was created.
	 * 
	 * @return maximized state
	 */
	public MaximizedState getMaximizeState()
	{
		return maximizeState;
	}

	/**
	 * Get container ID (name under which frame is presented in container.
	 * 
	 * @return container ID
	 */
	public String getContainerId()
	{
		return containerId;
	}

	/**
	 * Get frame selection state.
	 * 
	 * @return frame selection state
	 */
	public boolean isSelected()
	{
		return selected;
	}

	/**
	 * Get frame layout
	 * 
	 * @return frame layout
	 */
	public XmlNode getLayoutInfo()
	{
		return layoutInfo;
	}

	/**
	 * Get frame layout file key.
	 * 
	 * @return frame layout
	 */
	public String getLayoutKey()
	{
		return layoutKey;
	}
}
