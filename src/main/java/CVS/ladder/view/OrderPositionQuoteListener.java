/*
 * Synthetic quote listener that reacts only to underlying updates, each of which marks the
 * position bar's refresher as changed. Per-field insert, replace and delete events are ignored.
 */
package CVS.ladder.view;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

class OrderPositionQuoteListener
implements SyntheticQuoteListener {
  final OrderPositionBar positionBar;
  
  OrderPositionQuoteListener (OrderPositionBar bar) {
    Objects.requireNonNull(bar);
    this.positionBar = bar;
  }
  
  /* data observation */
  
  @Override
  public void onUnderlyingUpdated (QuoteModel qd, ObjectListView fields) {
    // mark as having changed
    positionBar.refresher.markChanged();
  }

  /**
   * Field-level events need no handling here, because the bar is marked once per underlying
   * update.
   */
  @Override
  public void onFieldInserted (QuoteModel q, String id, double value, long time, int sync) {}

  @Override
  public void onFieldReplaced (QuoteModel q, String id, double value, double prev, long time, int sync) {}

  @Override
  public void onFieldDeleted (QuoteModel q, String id, double value, long time, int sync) {}
  
}
