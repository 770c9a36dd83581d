/*
 * Operations a command-firing component exposes: reading its command, firing actions and clicks,
 * removing a listener and disposing.
 */
package CVS.ComponentsV2.buttons;

import CVS.ComponentsV2.listener.StringActionListener;

public interface ActionSource {
	public void dispose();
	public String getActionCommand2();
	public void fireClick();
	public void removeActionListener4(StringActionListener listener);
	public void fireAction();
	
}
