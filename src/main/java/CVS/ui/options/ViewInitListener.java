/*
 * When run, makes a new ClampedPopup for the owning table and stores it as the table's tooltip
 * window, replacing any earlier one.
 */
package CVS.ui.options;

import CVS.orderentry3.ClampedPopup;
import CVS.util.RunnableTask;

import java.util.Objects;

class ViewInitListener extends RunnableTask {
	final StrikesTable owner;

    ViewInitListener(final StrikesTable owner) {
        Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
    public void execute() {
		owner.tooltipWindow = new ClampedPopup(owner);
	}
	
}
