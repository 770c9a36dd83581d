package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

/**
 * Hands the changed quote fields of the chart's quote model to the current point box.
 */
class QuoteListener implements SyntheticQuoteListener {
  final CurrentPointBox owner;

  QuoteListener(CurrentPointBox owner) {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void onUnderlyingUpdated(QuoteModel underlying, ObjectListView names) {
    owner.updateFromParams(names);
  }

  @Override
  public void onFieldReplaced(QuoteModel underlying, String field, double oldValue, double newValue, long time, int type) {
    updateField(field);
  }

  @Override
  public void onFieldInserted(QuoteModel underlying, String field, double newValue, long time, int type) {
    updateField(field);
  }

  @Override
  public void onFieldDeleted(QuoteModel underlying, String field, double prevValue, long time, int type) {
    updateField(field);
  }

  private void updateField(String field) {
    ObjectList names = new ObjectList(1);
    names.add(field);
    owner.updateFromParams(names.getView());
  }
}
