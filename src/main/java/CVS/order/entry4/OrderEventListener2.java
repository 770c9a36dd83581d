/*
 * Listens to synthetic quote events and refreshes the owning panel's quote only when the
 * underlying QuoteModel is updated; the owner must be non-null.
 */
package CVS.order.entry4;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

class OrderEventListener2
    implements SyntheticQuoteListener {

    final ContingencyEntryPanel owner;

    OrderEventListener2(ContingencyEntryPanel s) {
        Objects.requireNonNull(s);
        this.owner = s;
    }

    @Override
    public void onUnderlyingUpdated(
            QuoteModel entity,
            ObjectListView data) {

        // Only the entity reaches updateQuote; the data list is not passed on.
        owner.updateQuote(entity);
    }

    /**
     * Field inserts, deletes and replaces do nothing here, so the panel only sees whole underlying
     * updates.
     */
    @Override
    public void onFieldInserted(
            QuoteModel entity,
            String fieldName,
            double newValue,
            long time,
            int index) {
    }

    @Override
    public void onFieldDeleted(
            QuoteModel entity,
            String fieldName,
            double oldValue,
            long time,
            int index) {
    }

    @Override
    public void onFieldReplaced(
            QuoteModel entity,
            String fieldName,
            double oldValue,
            double newValue,
            long time,
            int index) {
    }

}
