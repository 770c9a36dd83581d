/*
 * Redraws an OptionColumn whenever the underlying of a subscribed quote updates, by calling the
 * column's repaint, which hands its cell region to its repaint listener; field deletions,
 * insertions and replacements are ignored.
 */
package CVS.options.allmonths;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

class ColumnQuoteListener implements SyntheticQuoteListener {

    /**
     * Column
     */
    final OptionColumn column;

    /**
     * Constructor
     *
     * @param newColumn Column
     */
    ColumnQuoteListener(OptionColumn newColumn) {
        super();
        // A null column is rejected at construction so the repaint call below needs no check.
        Objects.requireNonNull(newColumn);
        column = newColumn;
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel quote, ObjectListView fieldNames) {
        // The column's paint reads every value from its subscription again, so the changed field
        // names are not passed on.
        column.repaint();
    }

    @Override
    public void onFieldDeleted(QuoteModel quote, String fieldName, double oldValue,
                               long timestamp, int columnHint) {
        // Nothing to do here.
    }

    @Override
    public void onFieldInserted(QuoteModel quote, String fieldName, double newValue,
                                long timestamp, int columnHint) {
        // Nothing to do here.
    }

    @Override
    public void onFieldReplaced(QuoteModel quote, String fieldName, double oldValue,
                                double newValue, long timestamp, int columnHint) {
        // Nothing to do here.
    }

}
