/*
 * Holds a cash amount with its currency, a rate and a MinimumType kind for a Contract account; the
 * constructor sets every field once, there are no setters, and the account has no getter.
 */
package CVS.r.order;

import CVS.contract.Contract;
import CVS.order.MinimumType;

import java.util.Currency;

public class CashAmount {

    private Contract account;
    private Currency currency;
    private double amount;
    private double rate;
    private MinimumType kind;

    public CashAmount(Contract account, Currency currency, double amount, double rate, MinimumType kind) {
        this.account = account;
        this.currency = currency;
        this.amount = amount;
        this.rate = rate;
        this.kind = kind;
    }

    public Currency getCurrency() {
        return currency;
    }

    public double getAmount() {
        return amount;
    }

    public double getRate() {
        return rate;
    }

    public MinimumType getKind() {
        return kind;
    }

}
