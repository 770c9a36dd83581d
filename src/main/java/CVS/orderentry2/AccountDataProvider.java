package CVS.orderentry2;

import CVS.order.AccountField;
import CVS.order.FeedSource;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.dom.connection.AccountBalance;

/**
 * The balance fields of an account, per feed and summed over the feeds, with the errors of those
 * that could not be computed. The flag picks one of the two balance sets an account keeps.
 */
public interface AccountDataProvider {

	CurrencyCode getCurrency();

	Money getTotalAmount(AccountField accountField, boolean flag);

	Money getAmount(FeedSource feedSource, AccountField accountField, boolean flag);

	String getFirstError(AccountField accountField, boolean flag);

	String getError(FeedSource feedSource, AccountField accountField, boolean flag);

	boolean containsFeed(FeedSource feedSource);

	AccountBalance getBalance(boolean flag);

	boolean isEmpty();

	default Money getValue(AccountField accountField, boolean flag) {
		return getTotalAmount(accountField, flag);
	}

	default Money getSettingValue(AccountField accountField, boolean flag) {
		return getTotalAmount(accountField, flag);
	}

	default Money getValue(FeedSource feedSource, AccountField accountField, boolean flag) {
		return getAmount(feedSource, accountField, flag);
	}

	default boolean supports(FeedSource feedSource) {
		return containsFeed(feedSource);
	}
}
