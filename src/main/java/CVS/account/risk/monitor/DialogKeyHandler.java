/*
 * On key press, maps Enter to the dialog's Apply command and Escape to Cancel; other keys are
 * ignored.
 */
package CVS.account.risk.monitor;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class DialogKeyHandler extends KeyListenerAdapter {
	final RiskMonitorPropertiesDialog owner;

    DialogKeyHandler(final RiskMonitorPropertiesDialog dialog) 
	{
    	super();
		Objects.requireNonNull(dialog);
    	this.owner=dialog;
    }

	@Override
    public void handlePressed(final KeyEvent e) 
	{
		if (e.getKeyChar()=='\n') owner.onCommand("Apply");
		else if (e.getKeyChar()==KeyEvent.VK_ESCAPE) owner.onCommand("Cancel");
	}
	
}
