/*
 * Picks one of six day-count measures from a quote, using three flags fixed at construction.
 */
package CVS.ui.options;

import CVS.quotes.QuoteModel;

class ValueSelector {

    private boolean adjusted;
    private boolean averaged;
    private boolean fromSide;

    /**
     * Arguments come in the order adjusted, fromSide, averaged, which differs from the field
     * order.
     */
    public ValueSelector(boolean adjusted,
                         boolean fromSide,
                         boolean averaged) {
        this.adjusted = adjusted;
        this.fromSide = fromSide;
        this.averaged = averaged;
    }

    /**
     * When adjusted is set, averaged chooses calendarAdjustedDays/businessDays over the two
     * trading-day counts, and fromSide takes the first of each pair. When adjusted is not set,
     * averaged is ignored: fromSide gives daysToExpiryNow, otherwise the quote's
     * getDaysUntilClose.
     */
    public double select(QuoteModel quote) {
        double val = 0;
        if (adjusted) {
            if (averaged) {
                if (fromSide) {
                    val = quote.getSeries().calendarAdjustedDays();
                } else {
                    val = quote.getSeries().businessDays();
                }
            } else {
                if (fromSide) {
                    val = quote.getSeries().tradingDaysExcludingBreaks();
                } else {
                    val = quote.getSeries().tradingDaysWithBreaks();
                }
            }
        } else {
            if (fromSide) {
                val = quote.getSeries().daysToExpiryNow();
            } else {
                val = quote.getDaysUntilClose();
            }
        }
        return val;
    }

}
