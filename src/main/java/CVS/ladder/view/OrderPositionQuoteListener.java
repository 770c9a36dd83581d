package CVS.ladder.view;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteData;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

/**
 * Underlying updates only mark the fields changed; per-field events are ignored because the next
 * refresh rereads all fields.
 */
class OrderPositionQuoteListener
implements SyntheticQuoteListener {
  final OrderPositionBar positionBar;
  
  OrderPositionQuoteListener (OrderPositionBar bar) {
    Objects.requireNonNull(bar);
    this.positionBar = bar;
  }
  
  /* data observation */
  
  @Override
  public void onUnderlyingUpdated (QuoteData qd, ObjectListView fields) {
    // mark as having changed
    positionBar.refresher.markChanged();
  }

  @Override
  public void onFieldInserted (QuoteData q, String id, double value, long time, int sync) {}

  @Override
  public void onFieldReplaced (QuoteData q, String id, double value, double prev, long time, int sync) {}

  @Override
  public void onFieldDeleted (QuoteData q, String id, double value, long time, int sync) {}
  
}
