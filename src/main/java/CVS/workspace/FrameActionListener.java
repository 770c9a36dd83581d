/*
 * Passes each command string from a title-pane button to the frame that owns that pane, which
 * handles the action.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.StringActionListener;

class FrameActionListener implements StringActionListener
{
	final InternalFrameTitlePane owner;

	FrameActionListener(InternalFrameTitlePane owner)
	{
		this.owner=owner;
	}
	
	@Override
	public void actionPerformed(String commandString)
	{
		// The frame is read from the owner at each call, so it follows any later change to that
		// field.
		owner.frame.handleAction(commandString);
	}
}
