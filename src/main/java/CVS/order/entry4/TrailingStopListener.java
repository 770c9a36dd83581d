/*
 * Forwards two-argument price-editor updates to TrailingStopPanel2.updateQuoteSubscription and
 * ignores three-argument text updates; the constructor rejects a null panel.
 */
package CVS.order.entry4;

import CVS.contract.PriceEditor;
import CVS.contract.UpdateListener;

import java.util.Objects;

class TrailingStopListener implements UpdateListener {

	final TrailingStopPanel2 panel;

	TrailingStopListener(TrailingStopPanel2 panel) {

		Objects.requireNonNull(panel);

		this.panel = panel;
	}

	@Override
	public void onUpdate(PriceEditor source, String attribute, String text) {
	}

	@Override
	public void onUpdate(PriceEditor source, String attribute) {
		panel.updateQuoteSubscription();
	}

}
