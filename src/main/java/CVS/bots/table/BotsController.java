/*
 * Forwards bot events to a trading positions component: adding a bot hands its session context to
 * the component as the trading API, and removing one reports the bot's trading id as changed.
 */
package CVS.bots.table;

import bot.table.positions.TradingPositionsComponent;
import CVS.algo.SessionContext;
import qst.trading.bridge.ITradingId;

public class BotsController extends BaseTradingTable {
  private TradingPositionsComponent model3;
  
  public BotsController(TradingPositionsComponent model) {
    super(model);
    this.model3 = model;
  }

  public void addBot(SessionContext bot) {
    model3.setTradingAPI(bot);
  }
  
  public void removeBot(ITradingId tradingId) {
    model3.onTradingIdChanged(tradingId);
  }
}
