/*
 * Represents an amount in a java.util.Currency and converts to and from CVS.contract.Money, in
 * both directions through the currency code. equals and hashCode compare only the code and the
 * exact amount, and toString formats the amount in the locale of the product language.
 */
package CVS.r.order;

import CVS.ProductConfig;
import CVS.contract.CurrencyCode;
import CVS.util.ErrorReporter;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Objects;

public class Money implements Serializable {

    private Currency currency;
    private double amount;

    public Money() {
        this(Currency.getInstance("USD"), 0.0);
    }

    public Money(Currency currency, double amount ) {
        this.currency = currency;
        this.amount = amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public double getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        NumberFormat currencyInstance = NumberFormat.getCurrencyInstance(ProductConfig.getLanguage().getLocale());
        // The formatter uses this money's currency rather than the locale's default one; the
        // locale still decides separators and where the symbol goes.
        currencyInstance.setCurrency(Currency.getInstance(currency.getCurrencyCode()));
        return currencyInstance.format(amount);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Money) {
            Money that = (Money) o;
            if (!this.currency.getCurrencyCode().equals(that.currency.getCurrencyCode())) {
                return false;
            }
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
            // which keeps equals in line with Double.hashCode.
            return Double.compare(this.amount, that.getAmount()) == 0;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int i = 31;
        return 31 * (31 * 1 + Double.hashCode(amount)) + Objects.hashCode(currency.getCurrencyCode());
    }

    public static Money fromValue(CVS.contract.Money money) {
        if (money == null) {
            return null;
        }
        String code = null;
        try {
            code = money.getCurrency().getCode();
            // CNH is looked up as CNY, so the resulting Money and any later toValue carry CNY. A
            // null currency or code, or a code that Currency.getInstance rejects, ends in the
            // catch, which reports it and returns null.
            if (code.equalsIgnoreCase("CNH")) {
                code = "CNY";
            }
            return new Money(Currency.getInstance(code), money.getAmount());
        } catch (Throwable e) {
            ErrorReporter.report(e, Money.class, "getMoney(" + code + ")");
            return null;
        }
    }

    public CVS.contract.Money toValue() {
        CurrencyCode currencyCode = CurrencyCode.findByCode(this.currency.getCurrencyCode());
        return new CVS.contract.Money(currencyCode, amount);
    }

}
