/*
 * An ActionSource that also has a selected state and lets toggle listeners be removed.
 */
package CVS.ComponentsV2.buttons;

import CVS.ComponentsV2.listener.ToggleListener;

public interface ToggleActionSource extends ActionSource {

	public void removeStateListener(ToggleListener listener);
	public boolean isSelected2();
	public void setSelected2(boolean selected);
}
