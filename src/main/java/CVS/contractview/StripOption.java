/*
 * Combo-box item that wraps a contract and is labeled with its month name and year modulo 100. For
 * example, year 2025 gives 25 and year 2005 gives 5.
 */
package CVS.contractview;

import java.util.Objects;

import CVS.contract.Contract;
import CVS.util.StringBuilderPool;

class StripOption {
    private Contract quote;
    private String label;

    public StripOption(StripSelectorPanel owner, Contract quote) {
        Objects.requireNonNull(owner);
        this.quote = quote;
        StringBuilder sb = StringBuilderPool.borrow();
        try {
            sb.append(quote.getPricing().getMonthName());
            sb.append(' ');
            sb.append(quote.getSettings().getYear() % 100);
            label = sb.toString();
        }
        catch (Throwable t) {
            label = quote.getName();
        }
        StringBuilderPool.recycle(sb);
    }

    @Override
    public String toString() {
        return label;
    }

    public Contract getQuote() {
        return quote;
    }
}
