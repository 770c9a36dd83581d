/*
 * Adapts quote-model callbacks to one DdeLinkItem. An underlying update marks the item changed,
 * while field insert, replace and delete events are ignored. The item must be non-null at
 * construction and stays fixed for the listener's life.
 */
package CVS.dde;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

class DdeLinkListener implements SyntheticQuoteListener
{
    final DdeLinkItem link;

    DdeLinkListener(DdeLinkItem item)
    {
        Objects.requireNonNull(item);
        this.link = item;
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel data, ObjectListView subItems)
    {
        this.link.markChanged();
    }

    @Override
    public void onFieldDeleted(QuoteModel quote, String field, double numericData, long delta, int textRef)
    {
    }

    @Override
    public void onFieldInserted(QuoteModel quote, String field, double numericData, long delta, int textRef)
    {
    }

    @Override
    public void onFieldReplaced(QuoteModel quote, String field, double numericData, double oldNumericData, long delta, int textRef)
    {
    }
}
