/*
 * Request to replace an order: the original order state, the ticket describing it, the new ticket
 * and the account. The three-argument constructor derives the old ticket from the original order
 * through OrderFactory.fromState; the four-argument one takes it as given. The original order and
 * the new ticket can be swapped later through setters.
 */
package CVS.q.u.orderresults;

import CVS.orderentry.OrderFactory;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.util.StringBuilderPool;

public class ReplaceOrderInfo {
	private CVSOrder originalOrder;
	private MultiLegOrder oldOrder;
	private MultiLegOrder newOrder;
	private AccountDescription account;

	public ReplaceOrderInfo(
			final CVSOrder originalOrder,
			final MultiLegOrder newTicket,
			final AccountDescription account) {
		this(originalOrder, OrderFactory.fromState(originalOrder), newTicket, account);
	}

	public ReplaceOrderInfo(
			final CVSOrder originalOrderState,
			final MultiLegOrder oldOrderTicket,
			final MultiLegOrder newTicket,
			final AccountDescription account) {
		this.originalOrder = originalOrderState;
		this.oldOrder = oldOrderTicket;
		this.newOrder = newTicket;
		this.account = account;
	}

	/**
	 * Returns the order's THIS_ORDER tag, or null when no original order is held.
	 */
	public String getOriginalOrderText() {
		return originalOrder != null
				? originalOrder.getTag(OrderLinkType.THIS_ORDER)
				: null;
	}

	public CVSOrder getOriginalOrder() {
		return this.originalOrder;
	}

	public void setOriginalOrder(CVSOrder originalOrder) {
		this.originalOrder = originalOrder;
	}

	public MultiLegOrder getNewOrder() {
		return this.newOrder;
	}

	public void setNewOrder(MultiLegOrder newOrder) {
		this.newOrder = newOrder;
	}

	public MultiLegOrder getOldOrder() {
		return this.oldOrder;
	}

	public AccountDescription getAccount() {
		return this.account;
	}

	/**
	 * Null when no account is held.
	 */
	public MessageView getAccountDescriptor() {
		return account != null
				? account.getDescriptor()
				: null;
	}

	@Override
	public String toString() {
		try {
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("CVSReplaceOrderInfo:");
			sb.append(" [");
			sb.append("account: ").append(account);
			sb.append("; originalOrder: ").append(originalOrder);
			sb.append("; oldOrder: ").append(oldOrder);
			sb.append("; newOrder: ").append(newOrder);
			sb.append("]");
			final String string = sb.toString();
			StringBuilderPool.recycle(sb);
			return string;
		} catch (final Throwable t) {
			return super.toString();
		}
	}
}
