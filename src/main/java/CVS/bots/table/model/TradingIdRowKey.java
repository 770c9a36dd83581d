/*
 * Row key for a bot, keyed by its trading id; the name column shows the id's name.
 */
package CVS.bots.table.model;

import qst.trading.bridge.ITradingId;

public class TradingIdRowKey extends RowKey {
  private final ITradingId tradingId;

  public TradingIdRowKey(ITradingId tradingId) {
    this.tradingId = tradingId;
  }

  @Override
  public ITradingId getKey() {
    // BotsDataModel compares this with equals when finding or removing a bot by id.
    return this.tradingId;
  }

  @Override
  public String getName() {
    return this.tradingId.name();
  }
}
