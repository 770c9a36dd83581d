/*
 * Drives an ActionButtonBase from mouse events. Each event updates its stateHelper, runs the glow
 * or highlight effect when animation is on, and repaints. A release fires an action only while the
 * pointer is still over the button, so pressing and then dragging off cancels it. While the button
 * is disabled, every event clears the state instead.
 */
package CVS.ComponentsV2.buttons;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ButtonMouseHandler extends java.awt.event.MouseAdapter
{
	final ActionButtonBase component;

	ButtonMouseHandler(ActionButtonBase component)
	{
		super();

		this.component=component;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		super.mousePressed(e);
		if (isBlockedWhenDisabled()) return;

		if (component.animated)
		{
			if (component.useAlternateRenderer) component.alternateRenderer.reset();
			else component.defaultRenderer.reset();
		}

		component.stateHelper.press();
		component.repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		super.mouseReleased(e);
		if (isBlockedWhenDisabled()) return;

		// release clears pressed and armed, so painting falls back to the hovered or idle state;
		// hovered tells whether the pointer is still inside.
		component.stateHelper.release();

		if (!component.stateHelper.hovered)
		{
			if (component.animated)
			{
				if (component.useAlternateRenderer) component.alternateRenderer.reset();
				else component.defaultRenderer.reset();
			}

			component.repaint();
		}
		else
		{
			if (component.animated)
			{
				if (component.useAlternateRenderer) component.alternateRenderer.show();
				else component.defaultRenderer.show();
			}

			// The left button toggles through "action_performed" and the right button goes to
			// fireClick; any other button fires nothing.
			if (e.getButton()==MouseEvent.BUTTON1)
				component.actionHandler.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"action_performed"));
			else if (e.getButton()==MouseEvent.BUTTON3)
				component.actionHandler.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"right_click_performed"));

			component.repaint();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		super.mouseEntered(e);
		if (isBlockedWhenDisabled()) return;

		if (component.animated)
		{
			if (component.useAlternateRenderer) component.alternateRenderer.show();
			else component.defaultRenderer.show();
		}

		component.stateHelper.hover();
		component.repaint();
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		super.mouseExited(e);
		if (isBlockedWhenDisabled()) return;

		if (component.animated)
		{
			if (component.useAlternateRenderer) component.alternateRenderer.hide();
			else component.defaultRenderer.hide();
		}

		component.stateHelper.exit();
		component.repaint();
	}

	// Resets the hover/press state while the button is disabled
	private boolean isBlockedWhenDisabled()
	{
		// Returning true makes the caller skip its normal handling, and the repaint shows the flat
		// disabled look.
		if (!component.isEnabled())
		{
			component.stateHelper.reset();
			component.repaint();
			return true;
		}

		return false;
	}
}
