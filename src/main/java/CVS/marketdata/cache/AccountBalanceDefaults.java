/*
 * Builds an account status cache for the TT feed that starts with one balance record in US
 * dollars, in which fourteen margin, option value, start-of-day, mark-to-market and liquidation
 * fields all hold zero. The record is filled in the constructor and handed to the base class with
 * setAccountData.
 */
package CVS.marketdata.cache;

import CVS.dom.connection.AccountBalance;
import CVS.dom.connection.AccountStatusCache;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.order.AccountField;
import CVS.order.FeedSource;

public class AccountBalanceDefaults extends AccountStatusCache {

    public AccountBalanceDefaults() {
        super(FeedSource.TT);
        AccountBalance b = new AccountBalance(FeedSource.TT);
        b.setListener(CurrencyCode.USD);
        // One Money of 0.0, in the currency set through setListener, is shared by every field
        // below rather than built once per field.
        Money v = new Money(b.getListener(), 0.0);
        b.setValue(AccountField.CURRENT_INITIAL_MARGIN, v);
        b.setValue(AccountField.CURRENT_MAINTENANCE_MARGIN, v);
        b.setValue(AccountField.UNFILLED_INITIAL_MARGIN, v);
        b.setValue(AccountField.UNFILLED_MAINTENANCE_MARGIN, v);
        b.setValue(AccountField.LONG_OPTION_VALUE, v);
        b.setValue(AccountField.SHORT_OPTION_VALUE, v);
        b.setValue(AccountField.SOD_ENDING_BALANCE, v);
        b.setValue(AccountField.SOD_TOTAL_OPEN_TRADE_EQUITY, v);
        b.setValue(AccountField.SOD_TOTAL_ACCOUNT_EQUITY, v);
        b.setValue(AccountField.SECURITIES_ON_DEPOSIT, v);
        b.setValue(AccountField.MTM_ENDING_BALANCE, v);
        b.setValue(AccountField.MTM_TOTAL_OPEN_TRADE_EQUITY, v);
        b.setValue(AccountField.MTM_TOTAL_ACCOUNT_EQUITY, v);
        b.setValue(AccountField.NET_LIQUIDATION_VALUE, v);
        setAccountData(b);
    }
}
