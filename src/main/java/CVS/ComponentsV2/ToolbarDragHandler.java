package CVS.ComponentsV2;

import java.awt.Component;
import java.awt.event.MouseEvent;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

/**
 * Mouse handler on the drag handle of the active frame toolbar: dragging it sideways changes the
 * frame type's indent, which the offset manager applies to both toolbars. Popups of the toolbars
 * are off while the handle is held.
 */
class ToolbarDragHandler extends MouseListenerAdapter
{
	final ToolbarOffsetManager owner;

	private int pressX;
	private int pressIndent;
	private boolean dragging;

	ToolbarDragHandler(ToolbarOffsetManager owner)
	{
		super();

		this.owner = owner;
	}

	@Override
	public void handleEntered(MouseEvent event)
	{
		((Component) event.getSource()).setCursor(owner.westResizeCursor);
	}

	@Override
	public void handleExited(MouseEvent event)
	{
		// The resize cursor stays while a drag is under way.
		if(!dragging)
			((Component) event.getSource()).setCursor(owner.defaultCursor);
	}

	@Override
	public void handlePressed(MouseEvent event)
	{
		if(owner.activeController == null)
			return;

		pressX = event.getXOnScreen();
		pressIndent = owner.activeController.getIndent();
		dragging = true;
		owner.setActive(false);
	}

	@Override
	public void handleDragged(MouseEvent event)
	{
		if(!dragging)
			return;

		// The indent follows the mouse and never goes below 0.
		owner.applyIndent(Math.max(0, pressIndent + event.getXOnScreen() - pressX));
	}

	@Override
	public void handleReleased(MouseEvent event)
	{
		if(!dragging)
			return;

		dragging = false;
		owner.setActive(true);
		((Component) event.getSource()).setCursor(owner.defaultCursor);
	}
}
