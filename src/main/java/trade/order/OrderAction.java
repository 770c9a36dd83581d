/*
 * Order operations, whose toString yields the short code written as op.
 */
package trade.order;

public enum OrderAction {

	OP_NEW_ORDER("new"),
	OP_CANCEL_REPLACE("cxlr"),
	OP_CANCEL("cxl");
	private String value;

	OrderAction(String value) {
		this.value = value;
	}

	public String toString() {
		return value;
	}
}
