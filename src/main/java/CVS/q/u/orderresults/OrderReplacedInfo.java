/*
 * Result of replacing an order: the order after replacement, the old and new order ids, the
 * account, both tickets, an error held by OrderMessageInfo and a separate error-source string. One
 * public constructor covers failure, with an error and source but no tickets. The other covers
 * success, with tickets but no error. Both go through the private constructor. toString lists all
 * fields using a pooled StringBuilder.
 */
package CVS.q.u.orderresults;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.r.api.ErrorCode;
import CVS.r.order.MultiLegOrder;
import CVS.util.StringBuilderPool;

public class OrderReplacedInfo extends OrderMessageInfo {
	private CVSOrder order;
	private String oldOrderIdStr;
	private String newOrderIdStr;
	private AccountDescription accountDescriptor;
	private MultiLegOrder newOrderTicket;
	private MultiLegOrder oldOrderTicket;
	/**
	 * Kept apart from the inherited errorSource: only this field is set by the constructors and
	 * printed by toString.
	 */
	private String errorSource2 = null;

	public OrderReplacedInfo(
			final CVSOrder newOrder,
			final String oldOrderId,
			final String orderAfterReplaceIdStr,
			final AccountDescription accountDescriptor,
			final ErrorCode errorCode,
			final String errorDescription,
			String errorSource2) {

		// The old and new ids are passed through as given, with both tickets null.
		this(
				newOrder,
				oldOrderId,
				orderAfterReplaceIdStr,
				accountDescriptor,
				errorCode,
				errorDescription, null, null, errorSource2);
	}

	public OrderReplacedInfo(
			final CVSOrder order,
			final String oldOrderIdStr,
			final String newOrderIdStr,
			final AccountDescription accountDescriptor,
			final MultiLegOrder newOrderTicket,
			final MultiLegOrder oldOrderTicket
	) {
		// The error code, description and source are all null, so the base info is empty.
		this(
				order,
				oldOrderIdStr,
				newOrderIdStr,
				accountDescriptor,
				null,
				null,
				newOrderTicket,
				oldOrderTicket, null);
	}

	private OrderReplacedInfo(
			final CVSOrder order,
			final String oldOrderIdStr,
			final String newOrderIdStr,
			final AccountDescription accountDescriptor,
			final ErrorCode errorCode, final String errorDescription,
			final MultiLegOrder newOrderTicket,
			final MultiLegOrder oldOrderTicket, String errorSource2
	) {
		super(errorCode, errorDescription);
		this.order = order;
		this.oldOrderIdStr = oldOrderIdStr;
		this.newOrderIdStr = newOrderIdStr;
		this.accountDescriptor = accountDescriptor;
		this.newOrderTicket = newOrderTicket;
		this.oldOrderTicket = oldOrderTicket;
		this.errorSource2 = errorSource2;
	}

	public String getOldOrderIdStr() {
		return this.oldOrderIdStr;
	}

	public String getNewOrderIdStr() {
		return this.newOrderIdStr;
	}

	public CVSOrder getOrder() {
		return this.order;
	}

	public AccountDescription getAccountDescriptor() {
		return this.accountDescriptor;
	}

	public MultiLegOrder getNewOrderTicket() {
		return this.newOrderTicket;
	}

	public MultiLegOrder getOldOrderTicket() {
		return this.oldOrderTicket;
	}

	@Override
	public String toString() {
		final StringBuilder builder = StringBuilderPool.borrow();
		builder.append("CVSOrderReplacedInfo:").append("\n");
		builder.append("oldOrderIdStr=").append(oldOrderIdStr).append("\n");
		builder.append("newOrderIdStr=").append(newOrderIdStr).append("\n");
		builder.append("oldOrderTicket=").append(oldOrderTicket).append("\n");
		builder.append("newOrderTicket=").append(newOrderTicket).append("\n");
		builder.append("accountDescriptor=").append(accountDescriptor)
				.append("\n");
		builder.append("orderAfterReplace=").append(order).append("\n");
		builder.append("errorSource=").append(errorSource2).append("\n");
		// The string is copied out before the builder is returned to the pool.
		final String retVal = builder.toString();
		StringBuilderPool.recycle(builder);

		return retVal;
	}
}
