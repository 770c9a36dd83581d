/*
 * Bot-specific table model that exposes its data as a BotsDataModel for looking up and removing
 * bots by row index or trading id.
 */
package CVS.bots.table.model;

import CVS.bots.table.ProportionalColumnTable;
import CVS.algo.SessionContext;

import qst.trading.bridge.ITradingId;

public class BotsTableModel2 extends BotsTableModel {
  public BotsTableModel2(TableDataModel data, ProportionalColumnTable columns) {
    super(data, columns);
  }

  public SessionContext getBot(int index) {
    return getData().getBot(index);
  }

  public int indexOfBot(ITradingId bot) {
    return getData().indexOfBot(bot);
  }

  public void removeBot(ITradingId bot) {
    getData().removeBot(bot);
    // Firing the change lets the filter component rebuild the visible rows without the removed
    // bot.
    fireTableDataChanged();
  }

  public BotsDataModel getData() {
    // The constructor accepts any TableDataModel; these methods throw ClassCastException unless it
    // is a BotsDataModel.
    return (BotsDataModel) this.data;
  }
}
