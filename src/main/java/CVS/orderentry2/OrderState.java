/*
 * Status marker with eight shared constants carrying no QuoteData and a public constructor for
 * instances wrapping one. With no equals override, instances match only by identity, so a status
 * built around data never equals any constant.
 */
package CVS.orderentry2;

import app.pricing.book.QuoteData;

public class OrderState {

	public static final OrderState ACTIVE = new OrderState();
	public static final OrderState FILLED = new OrderState();
	public static final OrderState CANCELLED = new OrderState();
	public static final OrderState REJECTED = new OrderState();
	public static final OrderState EXPIRED = new OrderState();
	public static final OrderState REPLACED = new OrderState();
	public static final OrderState PARTIAL = new OrderState();
	public static final OrderState UNKNOWN = new OrderState();

	private QuoteData statusValue = null;

	private OrderState() {

	}

	public OrderState(QuoteData st) {
		this.statusValue = st;
	}

	public QuoteData getStatusValue() {
		return statusValue;
	}
}
