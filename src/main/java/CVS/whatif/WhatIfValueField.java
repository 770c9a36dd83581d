package CVS.whatif;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.contract.PriceEditor;

/**
 * Price editor of the what-if panels: edits a value in a given price representation and
 * remembers the value it started from, which is shown again when the field is left empty.
 */
class WhatIfValueField extends PriceEditor {

	private double fallbackValue = Double.NaN;

	public WhatIfValueField(String name) {
		super(name);
	}

	/**
	 * Sets the representation and step, and starts the field at the given value.
	 */
	public void configure(char representation, double unit, double value) {
		fallbackValue = value;
		setPriceAndValue(representation, unit, value);
	}

	public double getFallbackValue() {
		return fallbackValue;
	}

	public void setRepresentation(char representation, double unit) {
		setPrice(representation, unit);
	}

	public void addActionListener(StringActionListener listener) {
		addListener(listener);
	}

	public void removeActionListener(StringActionListener listener) {
		removeListener(listener);
	}

	/**
	 * Sets the size of the text field alone, without the step buttons.
	 */
	public void setFieldSize(int width, int height) {
		getField().setFixedSize(width, height);
	}
}
