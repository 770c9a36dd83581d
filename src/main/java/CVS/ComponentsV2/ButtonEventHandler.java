/*
 * Routes a ComponentButton's Swing action and mouse events to the button's hook methods and
 * listener firing; one instance serves as both the action and the mouse listener.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

class ButtonEventHandler extends MouseListenerAdapter implements ActionListener
{
	final ComponentButton button;
	
	ButtonEventHandler(ComponentButton button)
	{
		super();
		
		this.button = button;
	}
	
	/**
	 * Any Throwable from the listeners is reported here instead of propagating into Swing's event
	 * dispatch.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		try
		{
			button.fireAction();
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t,getClass());
		}
	}
	
	public void handleClicked(MouseEvent evt)
	{
		// A left click with count 1 calls onClick and any higher count calls onDoubleClick; every
		// other button calls onRightClick and then notifies the press listeners.
		if(evt.getButton() == MouseEvent.BUTTON1)
		{
			// Process either a click or a double click ...
			if(evt.getClickCount() == 1)
				button.onClick();
			else
				button.onDoubleClick();
		}
		else
		{
			button.onRightClick();
			button.firePress();
		}
	}
	
	public void handleEntered(MouseEvent evt)
	{
		button.onEnter();
	}
	
	public void handleExited(MouseEvent evt)
	{
		button.onExit();
	}
	
	public void handlePressed(MouseEvent evt)
	{
		if(evt.getButton() == MouseEvent.BUTTON1)
			button.onPress();
	}
	
	public void handleReleased(MouseEvent evt)
	{
		if(evt.getButton() == MouseEvent.BUTTON1)
			button.onRelease();
	}
}
