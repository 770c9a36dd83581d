/*
 * Holds an override quantity and a show-size-in-cell flag, both fixed at construction and compared
 * together in equals.
 */
package CVS.ladder.view;

import java.util.Objects;

class OverrideValue {
	private int quantity;
	private boolean showInCell;

	public OverrideValue(QuantityOverrideController controller, int quantity, boolean showInCell) {
		Objects.requireNonNull(controller);
		this.quantity = quantity;
		this.showInCell = showInCell;
	}

	public int getQuantity() {
		return quantity;
	}

	public boolean isShowInCell() {
		return showInCell;
	}

	@Override
	public boolean equals(Object obj) {
		try {
			OverrideValue temp = (OverrideValue) obj;
			return (temp.showInCell == showInCell) && (temp.quantity == quantity);
		} catch (Throwable e) {
		}
		return false;
	}
}
