package CVS.test;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Forwards the fire command of the instances monitor's buttons to the dialog.
 */
class LegQuote implements StringActionListener {

	final InstancesMonitorDialog owner;
	
	LegQuote (InstancesMonitorDialog owner) {
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void actionPerformed(String command) {
		owner.onButton(command);
	}
}
