package CVS.quickentry;

import CVS.trading.orderentry.account.AccountDescription;

/**
 * Supplies the account description each new OrderTicket is built from.
 */
public interface QuickEntrySource {
	public AccountDescription getEntryModel();
	
}
