/*
 * Forwards each close button command string to the owning volume alarm panel, whose handleAction
 * reacts only to "Close".
 */
package CVS.alarms;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/** Forwards close button actions to the panel */
class CloseActionListener2 implements StringActionListener
{
	final VolumeAlarmPanel panel;
	
	CloseActionListener2( VolumeAlarmPanel panel )
	{
		super();
		// Fails fast on a null panel, so actionPerformed never dereferences null.
		Objects.requireNonNull( panel );
		this.panel = panel;
	}
		
	@Override
	public void actionPerformed( String command )
	{
		panel.handleAction( command );
	}
}
