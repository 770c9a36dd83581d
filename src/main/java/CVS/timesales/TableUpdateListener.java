/*
 * Passes a data source refresh on to TradesPaneModel.refresh, which fires a table data change.
 */
package CVS.timesales;

import java.util.Objects;

class TableUpdateListener implements TradeTableListener {
  final TradesPaneModel owner;

  TableUpdateListener(TradesPaneModel model) {
    Objects.requireNonNull(model);
    this.owner = model;
  }

  @Override
  public void onRefresh() {
    this.owner.refresh();
  }
}
