/*
 * Routes action events from the quantity and monetary widgets to QuantityAndMonetaryFields by
 * field id: quantity edits notify listeners, monetary edits recompute the quantity, and either
 * radio refreshes which editor is enabled.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class FieldChangeListener implements StringActionListener {

	final QuantityAndMonetaryFields owner;

	FieldChangeListener(QuantityAndMonetaryFields forComponent) {
		this.owner = Objects.requireNonNull(forComponent);
	}

	// Field ids are compared by reference.
	@Override
	public void actionPerformed(String value1) {
		// An id matching none of the four literals is ignored.
		if (value1 == "Quantity Field") {
			owner.onQuantityChanged();
		} else if (value1 == "Monetary Field") {
			owner.recalculateQuantity();
		} else if (value1 == "Monetary Radio") {
			owner.updateEnabledState();
		} else if (value1=="Quantity Radio") {
			owner.updateEnabledState();
		}
	}
}
