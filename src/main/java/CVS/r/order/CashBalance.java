/*
 * Keeps the amounts of one account in one currency, one double per AccountField; the account is
 * attached later through setAccount.
 */
package CVS.r.order;

import CVS.collections.NullSafeHashtable;
import CVS.order.AccountField;

import java.util.Currency;
import java.util.Enumeration;

/**
 * <p/>
 * Represents amounts of an account in one currency.
 *
 *
 */
public final class CashBalance {

    private Security account;
    private Currency currency;
    private NullSafeHashtable amounts;

    public CashBalance(Currency ccy) {
        this.currency = ccy;
        this.amounts = new NullSafeHashtable();
    }

    public void putAmount(AccountField fieldId, double value) {
        amounts.put(fieldId, value);
    }

    public double getAmount(AccountField fieldId) {
        Double v = (Double) amounts.get(fieldId);
        // A field that was never stored gives NaN rather than zero, so callers must test with
        // Double.isNaN.
        return (v != null) ? v.doubleValue() : Double.NaN;
    }

    public Enumeration getAmountKeys() {
        return amounts.keys();
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setAccount(Security da) {
        this.account = da;
    }

    public Security getAccount() {
        return account;
    }

}
