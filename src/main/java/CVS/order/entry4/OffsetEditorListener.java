/*
 * Keeps a PriceOffsetPanelSimple's price and tick offset in step. Updates from the price editor
 * recompute the offset, and updates from the offset editor recompute the price; text updates are
 * ignored.
 */
package CVS.order.entry4;

import CVS.contract.PriceEditor;
import CVS.contract.UpdateListener;

import java.util.Objects;

class OffsetEditorListener implements UpdateListener {

	final PriceOffsetPanelSimple panel;

	OffsetEditorListener(PriceOffsetPanelSimple panel) {

		Objects.requireNonNull(panel);

		this.panel = panel;
	}

	@Override
	public void onUpdate(PriceEditor source, String attribute, String text) {
	}

	@Override
	public void onUpdate(PriceEditor source, String attribute) {

		// Updates from editors with any other name are ignored.
		if (source.getEditorName().equals("priceEditor")) {
			panel.updateOffset();
		} else if (source.getEditorName().equals("offsetEditor")) {
			panel.applyOffset();
		}

	}

}
