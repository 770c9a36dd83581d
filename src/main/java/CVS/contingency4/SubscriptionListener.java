/*
 * Bridges quote callbacks to a SubscriptionManager: only underlying updates are forwarded, to
 * onSubscriptionUpdate, while field insert, delete and replace events are ignored.
 */
package CVS.contingency4;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

class SubscriptionListener
  implements SyntheticQuoteListener
{
  final SubscriptionManager owner;

  SubscriptionListener(SubscriptionManager owner)
  {
    this.owner = owner;
  }

  @Override
  public void onFieldInserted(QuoteModel n, String field, double value, long stamp, int index)
  {
  }

  @Override
  public void onFieldDeleted(QuoteModel n, String field, double value, long stamp, int index)
  {
  }

  @Override
  public void onFieldReplaced(QuoteModel n, String field, double oldValue, double value, long stamp, int index)
  {
  }

  @Override
  public void onUnderlyingUpdated(QuoteModel n, ObjectListView p)
  {
    // The manager ignores p and reloads the snapshot for n's underlying from n.
    owner.onSubscriptionUpdate(n, p);
  }
}
