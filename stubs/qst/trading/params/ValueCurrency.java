// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

import java.util.Arrays;

/** An amount in a currency, shown with two decimals and grouping, e.g. "1,234.50". */
public class ValueCurrency extends Value {
    private final ECurrencyType currency;
    private final double value;

    public ValueCurrency(ECurrencyType currency, double value) {
        super(EParamType.CURRENCY);
        this.currency = currency;
        this.value = value;
    }

    public ECurrencyType currency() {
        return currency;
    }

    public double value() {
        return value;
    }

    @Override
    protected Object content() {
        return Arrays.asList(currency, value);
    }

    @Override
    public String toString() {
        return Double.isNaN(value) ? "-" : String.format("%,.2f", value);
    }
}
