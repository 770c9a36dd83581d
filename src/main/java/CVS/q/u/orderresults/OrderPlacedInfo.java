/*
 * Result of placing an order: the order, its ticket, the account and an optional group account,
 * plus any error held by OrderMessageInfo. The two shorter constructors both go through the
 * six-argument one; one carries no error and the other no group account. toString builds a
 * multi-line dump using a pooled StringBuilder.
 */
package CVS.q.u.orderresults;

import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.dom.connection.CVSOrder;
import CVS.r.api.ErrorCode;
import CVS.r.order.MultiLegOrder;
import CVS.util.StringBuilderPool;

public class OrderPlacedInfo extends OrderMessageInfo {
	private CVSOrder order;
	private String orderIdStr;
	private MultiLegOrder ticket;
	private AccountDescription accountDescriptor;
	private AccountGroup2 groupAccountDescriptor;

	public OrderPlacedInfo(
			final CVSOrder order,
			final MultiLegOrder ticket,
			final AccountDescription accountDescriptor,
			final AccountGroup2 groupAccountDescriptor
	) {
		this(order, ticket, accountDescriptor, groupAccountDescriptor, null, null);
	}

	public OrderPlacedInfo(
			final CVSOrder order,
			final MultiLegOrder ticket,
			final AccountDescription accountDescriptor,
			final ErrorCode errorCode,
			final String errorDescription
	) {
		this(order, ticket, accountDescriptor, null, errorCode, errorDescription);
	}

	public OrderPlacedInfo(
			final CVSOrder order,
			final MultiLegOrder ticket,
			final AccountDescription accountDescriptor,
			final AccountGroup2 groupAccountDescriptor,
			final ErrorCode errorCode,
			final String errorDescription
	) {
		// A null code with a null description leaves the base info empty, which isSuccessful
		// relies on.
		super(errorCode, errorDescription);
		this.order = order;
		// The id is read from the order once, here, and stays null when no order is given.
		if (this.order != null)
			orderIdStr = order.getThisOrderId();

		this.ticket = ticket;
		this.accountDescriptor = accountDescriptor;
		this.groupAccountDescriptor = groupAccountDescriptor;
	}

	/**
	 * True when the order was placed: it carries no error and an order.
	 */
	public boolean isSuccessful() {
		return isEmpty() && this.order != null;
	}

	public CVSOrder getOrder() {
		return this.order;
	}

	public String getOrderIdStr() {
		return this.orderIdStr;
	}

	public MultiLegOrder getTicket() {
		return this.ticket;
	}

	public AccountDescription getAccountDescriptor() {
		return this.accountDescriptor;
	}

	public AccountGroup2 getGroupAccountDescriptor() {
		return this.groupAccountDescriptor;
	}

	@Override
	public String toString() {
		final StringBuilder builder = StringBuilderPool.borrow();
		builder.append("CVSOrderPlacedInfo:").append("\n");
		builder.append("order= ").append(order).append("\n");
		builder.append("orderIdStr=").append(orderIdStr).append("\n");
		builder.append("ticket=").append(ticket).append("\n");
		builder.append("accDescriptor=").append(accountDescriptor).append("\n");
		builder.append("groupAccDescriptor=").append(groupAccountDescriptor)
				.append("\n");
		// The string is taken before the builder goes back to the pool, because a recycled builder
		// may be handed out and changed by the next borrower.
		final String retVal = builder.toString();
		StringBuilderPool.recycle(builder);
		return retVal;
	}
}
