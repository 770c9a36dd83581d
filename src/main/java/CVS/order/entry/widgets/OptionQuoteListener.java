/*
 * Bridges quote service callbacks to an OptionQuote. Underlying updates, which carry the names of
 * the changed fields, go to onQuoteUpdated; it refreshes bid and ask and notifies the price
 * listeners. Field insert, replace and delete callbacks are ignored.
 */
package CVS.order.entry.widgets;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

class OptionQuoteListener implements SyntheticQuoteListener
{
  final OptionQuote quote;
  
  
  OptionQuoteListener(OptionQuote quote)
  {
    Objects.requireNonNull(quote);
    this.quote = quote;
  }
  
  
  @Override
  public void onUnderlyingUpdated(QuoteModel quote, ObjectListView bouts)
  {
    this.quote.onQuoteUpdated(quote, bouts);
  }


  @Override
  public void onFieldInserted(QuoteModel quote, String field, double value, long time, int idx)
  {
  }


  @Override
  public void onFieldReplaced(QuoteModel quote, String field, double oldValue, double newValue, long time, int idx)
  {
  }


  @Override
  public void onFieldDeleted(QuoteModel quote, String field, double oldValue, long time, int idx)
  {
  }
}
