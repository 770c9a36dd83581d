/*
 * Callback that runs the owner's resize handling each time it is run.
 */
package CVS.timesales;

import java.util.Objects;

class RefreshListener implements Callback {

	final TimeSalesPane owner;
	
	RefreshListener(TimeSalesPane owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.onComponentResized();
	}
}
