package CVS.chart;

import CVS.contract.Money;

/**
 * Text label whose text is built lazily from an attached object.
 *
 */
class LazyLabel extends TextHolder {

	private String label6 = "N/A"; // cached value
	private Money object = null;

	public LazyLabel(String text) {
		super(text);
	}

	public String getLabel5() {
		updateLabel();
		return label6;
	}

	public Money getObject() {
		return object;
	}

	/**
	 * Clearing the cache makes the next getLabel5 rebuild the text from this object. A null object
	 * gives "N/A".
	 */
	public void setObject(Money value) {
		this.object = value;
		this.label6 = null;
	}

	private void updateLabel() {
		if (label6 == null) {
			label6 = object != null ? object.toString() : "N/A";
		}
	}
}
