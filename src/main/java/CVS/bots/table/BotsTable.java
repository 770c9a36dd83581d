/*
 * Command table for running bots, built on a BotsTableModel2 with its own StopRegistry and a
 * BotTableFilter from createStyleSource. Starting a bot stores a StartupColumn for it under a key
 * built from its trading id, and removing a bot drops it from the model.
 */
package CVS.bots.table;

import CVS.bots.table.model.BotsTableModel2;
import CVS.bots.table.model.RefreshListener;
import CVS.bots.table.model.TableFilterComponent;
import CVS.bots.table.model.TradingIdRowKey;
import CVS.ui.filters.BotTableFilter;
import CVS.ui.filters.StartupColumn;
import CVS.ui.renderers.StopRegistry;
import CVS.algo.SessionContext;

import qst.trading.bridge.ITradingId;

public class BotsTable extends CommandTable {
  public BotsTable(BotsTableModel2 model, CommandListener commandListener) {
    super(model, commandListener, new StopRegistry());
  }

  @Override
  protected TableFilterComponent createStyleSource() {
    return new BotTableFilter(this);
  }

  public void startBot(SessionContext bot, RefreshListener refreshListener) {
    // Each call builds a new key object, and neither RowKey nor TradingIdRowKey overrides equals
    // or hashCode, so the data map treats it as a distinct entry.
    TradingIdRowKey rowKey = new TradingIdRowKey(bot.getTradingId());
    StartupColumn startupColumn = new StartupColumn(bot, refreshListener);
    // updateValue also fires a table change, so the filter component refreshes and the new row can
    // appear.
    getTableModel().updateValue(rowKey, startupColumn);
  }

  public void removeBot(ITradingId bot) {
    getTableModel().removeBot(bot);
  }

  @Override
  public BotsTableModel2 getTableModel() {
    return super.getTableModel();
  }

  @Override
  protected StopRegistry getRenderers() {
    return super.getRenderers();
  }
}
