/*
 * Task that, when executed, gives the owning options table a new ClampedPopup as its bid/ask
 * renderer, replacing whatever it held before.
 */
package CVS.ui.options;

import CVS.orderentry3.ClampedPopup;
import CVS.util.RunnableTask;

import java.util.Objects;

class TableInitListener extends RunnableTask {
	final OptionsTable owner;

	TableInitListener(OptionsTable owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.bidAskRenderer = new ClampedPopup(owner);
	}
}
