/*
 * Outcome of building an order: either the built MultiLegOrder or an error text. Callers test
 * getOrder for null to tell which one it holds.
 */
package CVS.H.order.bridge;

import CVS.r.order.MultiLegOrder;

public class OrderResult {
	private boolean success;
	private MultiLegOrder order;
	private String error;

	public OrderResult(MultiLegOrder order) {
		success = true;
		this.order = order;
		this.error = null;
	}

	public OrderResult(String error) {
		success = false;
		order = null;
		this.error = error;
	}

	public MultiLegOrder getOrder() {
		return order;
	}

	public String getError() {
		return error;
	}

}
