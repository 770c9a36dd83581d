/*
 * Pairs an account field with its display text, which is computed once from the field and the feed
 * source when the item is built.
 */
package CVS.accountsummary.ui;

import CVS.order.AccountField;
import CVS.order.FeedSource;
import CVS.order.text.OrderTextFormatter;

/**
 * Item that shows the label of a balance field.
 * 
 */
public class BalanceFieldItem {

	private final String			text;
	private final AccountField	balanceField;

	public BalanceFieldItem(final AccountField balanceField, FeedSource feedId) {
		text = OrderTextFormatter.describeAccountValueForAdapter( balanceField, feedId );
		this.balanceField = balanceField;
	}

	/**
	 * @return balance field
	 */
	public AccountField getBalanceField() {
		return balanceField;
	}

	@Override
	public String toString() {
		// A null description is shown as an empty string.
		if ( text == null ) return "";
		return text;
	}
}
