/*
 * Supplies a CancelReplacePanel's take-profit reference as a ValueSource value, read from the
 * panel on each call.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

class AskValueSource implements ValueSource {

	final CancelReplacePanel panel;

	AskValueSource(CancelReplacePanel panel) {
		super();

		Objects.requireNonNull(panel);

		this.panel = panel;
	}

	@Override
	public double value() {
		return panel.getTakeProfitReference();
	}
}
