/*
 * Adds its own account descriptor, account4, to BuySellOrder and takes over the ACCOUNT parameter.
 * setField and getField for ACCOUNT therefore read and write account4 instead of the base class's
 * account field, while every other parameter passes up the chain. copyFrom requires the source to
 * be an AccountOrder.
 */
package CVS.order.algo;

import CVS.r.order.MessageView;
import CVS.orderentry2.AccountDescription;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

// =============================================================================================================

public abstract class AccountOrder extends BuySellOrder {

	// =============================================================================================================

	public AccountOrder(OrderType orderType) {
		super(orderType);

		account4 = null;
	}

	// -------------------------------------------------------------------------------------------------------------

	private MessageView account4;

	public void setAccount(MessageView account) {
		this.account4 = account;
	}

	public MessageView getAccount() {
		return account4;
	}

	/**
	 * The cast throws ClassCastException if q is not an AccountOrder. super.copyFrom runs first,
	 * so the inherited state is copied before account4.
	 */
	@Override
	public void copyFrom(AbstractOrder q) {
		super.copyFrom(q);

		account4 = ((AccountOrder) q).account4;
	}

	/**
	 * As in the base class, a MessageView is stored as is and an AccountDescription as its
	 * descriptor. Any other ACCOUNT value leaves account4 unchanged and is not passed up.
	 */
	public void setField(OrderType type, OrderParameter field, Object value) {
		if (field == OrderParameter.ACCOUNT) {
			if (value instanceof MessageView)
				account4 = (MessageView) value;

			if (value instanceof AccountDescription)
				account4 = ((AccountDescription) value).getDescriptor();
		} else
			super.setField(type, field, value);
	}

	// =============================================================================================================

	public Object getField(OrderType type, OrderParameter field) {
		if (field == OrderParameter.ACCOUNT)
			return account4;
		else
			return super.getField(type, field);
	}

	// =============================================================================================================
}
