/*
 * Forwards each event from the account preview pane, whatever its name, to
 * ContingencyEditorWindow.updateContingency so the entry panel follows the selected account.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class RefreshActionListener implements StringActionListener
{
	final ContingencyEditorWindow owner;
	
	RefreshActionListener(ContingencyEditorWindow owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(String eventName)
	{
		owner.updateContingency();
	}
	
}
