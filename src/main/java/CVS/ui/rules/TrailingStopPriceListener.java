/*
 * Feeds quote updates into a tracker's event queue as Double prices. Only the underlying-update
 * callback does anything; the field insert, delete and replace callbacks are empty.
 */
package CVS.ui.rules;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

class TrailingStopPriceListener implements SyntheticQuoteListener {
  final TrailingStopTracker tracker;

  TrailingStopPriceListener(TrailingStopTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public void onFieldInserted(QuoteModel item, String field, double value, long time, int updateNumb) {
  }

  @Override
  public void onFieldDeleted(QuoteModel item, String field, double value, long time, int updateNumb) {
  }

  @Override
  public void onFieldReplaced(QuoteModel item, String field, double oldValue, double newValue, long time, int updateNumb) {
  }

  @Override
  public void onUnderlyingUpdated(QuoteModel item, ObjectListView fields) {
    // Takes the first of three quote fields that is not NaN, falling back to the next field in
    // order.
    double lastPrice = item.getValueFor("ls");
    if (Double.isNaN(lastPrice)) lastPrice = item.getValueFor("st");
    if (Double.isNaN(lastPrice)) lastPrice = item.getValueFor("ps");

    // Only changes are queued. NaN never equals itself, so an all-NaN quote is queued on every
    // update. The field starts at 0.0, so a first price of exactly 0.0 is not queued.
    if (tracker.lastPrice != lastPrice) tracker.eventQueue.push(lastPrice);
    tracker.lastPrice = lastPrice;
  }
}
