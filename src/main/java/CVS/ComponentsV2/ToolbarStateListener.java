/*
 * Reacts to the controller toolbar's events by comparing its large-icon setting with the last one
 * seen; on a change it resets all toolbar indents and then stores the new setting.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;

class ToolbarStateListener implements StringActionListener
{
	final ToolbarOffsetManager owner;
	
	ToolbarStateListener(ToolbarOffsetManager owner)
	{
		super();
		
		this.owner = owner;
	}
	public void actionPerformed(String message)
	{
		if(owner.controllerState == null)
			return;
			
		boolean state = owner.controllerState.isLargeIcons();
		
		if(state != owner.lastState)
		{
			owner.reset();
			owner.lastState = state;
		}
 	}
}
