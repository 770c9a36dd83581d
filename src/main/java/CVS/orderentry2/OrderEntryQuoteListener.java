package CVS.orderentry2;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

/**
 * Bridges quote-model events to the server. Only whole-quote updates are forwarded; per-field
 * callbacks are ignored.
 */
class OrderEntryQuoteListener implements SyntheticQuoteListener
{
  final OrderEntryServer owner;

  /**
   * Constructor. Establishes a bond with its owning server.
   *
   * @param owner
   *        The owning server.
   */

  OrderEntryQuoteListener(
    final OrderEntryServer owner)
  {
    if (owner == null)
      throw new NullPointerException();

    this.owner = owner;
  }

  /**
   * Tripped when a provider update notification
   * tied to a quote is received.
   *
   * @param sender
   *        QuoteModel that's been updated.
   *
   * @param diffs
   *        List of fields that's been changed; as
   *        strings.
   */

  public void onUnderlyingUpdated(
    final QuoteModel sender,
    final ObjectListView diffs)
  {
    // The field list is passed through unchanged to every listener registered on the owner.
    owner.notifyQuoteUpdated (sender, diffs);
  }

  public void onFieldDeleted(
    final QuoteModel sender,
    final String field,
    final double oldV,
    final long ts,
    final int vTypeId)
  {
    // NOOP
  }

  public void onFieldInserted(
    final QuoteModel sender,
    final String field,
    final double newV,
    final long ts,
    final int vTypeId)
  {
    // NOOP
  }

  public void onFieldReplaced(
    final QuoteModel sender,
    final String field,
    final double oldV,
    final double newV,
    final long ts,
    final int vTypeId)
  {
    // NOOP
  }
}
