/*
 * Builds a quote row for the underlying of quoteEntry and copies that entry's contents into it. A
 * non-null manager is required but not kept.
 */
package CVS.options.pricing;

import CVS.quotes.QuoteModel;

import java.util.Objects;

class PriceTableModel extends QuoteModel {
    public PriceTableModel(WhatIfQuoteManager priceQuoteManager, QuoteModel quoteEntry) {
        // The super call runs first, so a null quoteEntry fails there before the manager is
        // checked.
        super(quoteEntry.getUnderlying());
        Objects.requireNonNull(priceQuoteManager);
        copyFrom(quoteEntry);
    }
}
