/*
 * Marks the owning instances monitor's filter as dirty on every typed key, so whoever polls
 * isFilterDirty picks up the new filter text.
 */
package CVS.test;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class FilterKeyListener extends KeyListenerAdapter {

	final InstancesMonitorDialog owner;
	
	FilterKeyListener (InstancesMonitorDialog dialog) {
		this.owner = Objects.requireNonNull(dialog);
	}
	
	@Override
	public void handleTyped(KeyEvent kev) {
		owner.setFilterDirty(true);
	}
}
