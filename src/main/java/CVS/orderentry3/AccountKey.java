/*
 * Pairs an order feature with an origin side as one list entry, which SideCellRenderer draws.
 * equals and hashCode use both fields, and toString shows only the feature's formatted
 * description.
 */
package CVS.orderentry3;

import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.text.OrderTextFormatter;

import java.util.Objects;

/**
 * Pairs an account attribute with the side it belongs to.
 */

public class AccountKey
{
	public OrderFeature account;
	public OrderOrigin side;
	
	public AccountKey (ContingencyPanel parent, OrderFeature account, OrderOrigin side)
	{
		// The parent is only checked for null and is not stored.
		Objects.requireNonNull(parent);
		this.account = account;
		this.side = side;
	}
	
	@Override
	public boolean equals (Object o) {
		if (o == null) {
			return false;
		}
		AccountKey key = (AccountKey) o;		
		
		// Fields are compared by identity, so keys match only when they hold the very same feature
		// and side objects.
		if (account != key.getAccount()) {
			return false;
		}	
		if (side != key.getSide()) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode () {
		// This agrees with equals because identical objects hash alike; a null field adds 0 to its
		// term.
		final int prime = 31;
		int result = 1;
		result = prime * result + Objects.hashCode(account);
		result = prime * result + Objects.hashCode(side);
		return result;
	}
	
	@Override
	public String toString ()
	{
		return OrderTextFormatter.describeOrderAttribute(account);
	}

	public OrderFeature getAccount() {
		return account;
	}

	public OrderOrigin getSide() {
		return side;
	}
}
