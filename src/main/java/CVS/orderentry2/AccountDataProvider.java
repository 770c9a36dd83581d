package CVS.orderentry2;

import CVS.core.types.AccountField;
import CVS.order.FeedSource;
import CVS.contract.CurrencyCode;
import CVS.market.Money;
import CVS.dom.connection.AccountBalance;

/**
 * An account's values, either combined or for a single feed source. What escapeNaNs and
 * usePlaceholders do is up to the implementation.
 */
public interface AccountDataProvider {
	
	CurrencyCode getCurrencyCode();

	Money getAccountValue(AccountField accountField, boolean escapeNaNs);

	Money getAdapterValue(FeedSource fs, AccountField accountField, boolean escapeNaNs);

	String describeValue(AccountField accountField, boolean escapeNaNs);

	String describeAdapterValue(FeedSource source, AccountField accountField, boolean escapeNaNs);

	boolean isAdapterAvailable(FeedSource source);

	AccountBalance getBalance(boolean usePlaceholders);

	boolean isOnline();
}
