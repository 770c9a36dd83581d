/*
 * Supplies a CancelReplacePanel's stop-loss reference as a ValueSource value, read from the panel
 * on each call.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

class BidValueSource implements ValueSource {

	final CancelReplacePanel panel;

	BidValueSource(CancelReplacePanel panel) {
		super();

		Objects.requireNonNull(panel);

		this.panel = panel;
	}

	@Override
	public double value() {
		return panel.getStopLossReference();
	}

}
