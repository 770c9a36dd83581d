/*
 * Passes commands from a string callback or a Swing action event to the owner panel. Both paths
 * take the same steps in order: return focus to the contract field, start the refresh timer, then
 * execute the command.
 */
package CVS.q.q.depthofmarket;

import CVS.ComponentsV2.listener.ActionListenerAdapter;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.event.ActionEvent;
import java.util.Objects;

class CommandListener extends ActionListenerAdapter implements StringActionListener
{
	final DepthOfMarketPanel owner;
	
	CommandListener(DepthOfMarketPanel owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void actionPerformed(String command) 
	{
		owner.contractField.requestFocus();
        owner.startRefreshTimer();
        owner.executeCommand(command);
	}

	@Override
	public void handleAction(ActionEvent evt) 
	{
		owner.contractField.requestFocus();
        owner.startRefreshTimer();
        owner.executeCommand(evt.getActionCommand());
	}
}
