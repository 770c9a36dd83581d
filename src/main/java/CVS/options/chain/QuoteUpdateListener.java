/*
 * Listens to a quote and, when an underlying update includes the "ls" field, asks the owning table
 * to recompute its at-market strike; every other callback does nothing.
 */
package CVS.options.chain;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

class QuoteUpdateListener implements SyntheticQuoteListener {

	final OptionChainTable owner;
    QuoteUpdateListener(final OptionChainTable optionChainTable) {
    	super();
        owner = Objects.requireNonNull(optionChainTable);
    }

    @Override
    public void onFieldDeleted(final QuoteModel source, String fieldName, double previousValue, long previousSize, int level) {
    }

    @Override
    public void onFieldInserted(final QuoteModel source, String fieldName, double newValue, long newSize, int level) {
    }

    @Override
    public void onFieldReplaced(final QuoteModel source, String fieldName, double newValue, double previousValue, long newSize,
            int level) {
    }

    @Override
    public void onUnderlyingUpdated(final QuoteModel source, ObjectListView fields) {
        if (fields.indexOf("ls") >= 0) {
        	owner.updateStrikeAtMarket();
        }
    }
}
