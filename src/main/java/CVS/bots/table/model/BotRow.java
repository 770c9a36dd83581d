/*
 * Keeps the live state behind one bot row. It listens to the bot's algo trading API for fills and
 * runs a ProfitWorker over the algo's positions, excluding history, on construction and again
 * after each fill. Each result is cached and the refresh listener is signalled; the account,
 * chart, instrument and profit values are then read from the bot's runtime on demand. Callers must
 * call release to unregister from the trading API.
 */
package CVS.bots.table.model;

import CVS.LifecycleObject;
import CVS.orderentry2.AccountDescription;
import CVS.algo.AlgoRuntime;
import CVS.algo.AlgoSetup;
import CVS.algo.SessionContext;
import CVS.H.order.bridge.AccountAdapter;
import CVS.H.order.bridge.AlgoOrder;
import CVS.H.order.bridge.AlgoTradingApi;
import CVS.H.order.bridge.OrderListener;
import CVS.H.order.bridge.PositionProfit;
import CVS.H.order.bridge.PositionWrapper;
import CVS.H.algo.dialogs.ProfitWorker;
import CVS.util.ErrorReporter;

import java.util.function.Consumer;

import qst.trading.bridge.EPositionsSet;
import qst.trading.bridge.IInstrument;
import qst.trading.params.ValueCurrency;
import qst.trading.params.ValuePrice;

public abstract class BotRow extends LifecycleObject implements OrderListener {
  private final SessionContext bot;
  
  private final RefreshListener listener;
  
  /**
   * Written by the query callback and read by the profit getters.
   */
  private PositionProfit latestStats;

  public BotRow(SessionContext bot, RefreshListener listener) {
    this.bot = bot;
    this.listener = listener;
    ((AlgoTradingApi) bot.getRuntime().tradingAPI()).addListener(this);
    createPositionsQuery().execute();
  }

  public void release() {
    // Returns at once if already released, so a second call does nothing.
    if (isReleased2())
      return; 
    AlgoTradingApi tradingApi = (AlgoTradingApi) this.bot.getRuntime().tradingAPI();
    tradingApi.removeListener(this);
    super.release();
  }

  public AccountDescription getAccount() {
    AlgoRuntime runtime = this.bot.getRuntime();
    // Runtime, setup and account may each be missing; a null anywhere along the chain yields null.
    if (runtime == null)
      return null; 
    AlgoSetup setup = (AlgoSetup) runtime.setup();
    if (setup == null)
      return null; 
    AccountAdapter accountAdapter = (AccountAdapter) setup.account();
    if (accountAdapter == null)
      return null; 
    return accountAdapter.getAccount();
  }

  public String getChart() {
    AlgoRuntime runtime = this.bot.getRuntime();
    if (runtime == null)
      return null; 
    // Only the runtime is null-checked here; the session, setup and resolution must exist once it
    // does.
    return runtime.getSession().getSetup().getResolution().getLabel();
  }

  public IInstrument getInstrument() {
    AlgoRuntime runtime = this.bot.getRuntime();
    if (runtime == null)
      return null; 
    return runtime.setup().instrument();
  }

  public ValuePrice getProfitLoss() {
    double priceProfitLoss = getNetProfitLoss();
    if (Double.isNaN(priceProfitLoss))
      return null; 
    // Turns the net price difference into the instrument's value form; getMonetaryValue gives the
    // money amount from the same figure.
    return this.bot.getRuntime().setup().instrument().fromPriceToValue(priceProfitLoss);
  }

  public ValueCurrency getMonetaryValue() {
    double priceProfitLoss = getNetProfitLoss();
    if (Double.isNaN(priceProfitLoss))
      return null; 
    return this.bot.getRuntime().setup().instrument().fromPriceToCurrency(priceProfitLoss);
  }

  // NaN until the first positions query has delivered its result
  public double getNetProfitLoss() {
    if (this.latestStats == null)
      return Double.NaN; 
    PositionProfit stats = this.latestStats;
    // Net result is the average price minus both commissions, e.g. 12.5 - 0.75 - 0.75 = 11.0.
    return stats.getAvgPrice() - stats.getEntryCommission() - stats.getExitCommission();
  }

  public SessionContext getBot() {
    return this.bot;
  }

  protected SessionContext getBotRef() {
    return this.bot;
  }

  protected void notifyRefresh() {
    // A null listener is allowed; the row then updates its stats without signalling.
    if (this.listener != null)
      this.listener.onRefresh(); 
  }

  private ProfitWorker createPositionsQuery() {
    AlgoTradingApi tradingApi = (AlgoTradingApi) this.bot.getRuntime().tradingAPI();
    // Each call builds a new worker, and its callback stores the result through
    // onPositionsUpdated.
    ProfitWorker positionsQuery = new ProfitWorker(EPositionsSet.ALGO_EXCLUDE_HISTORY, tradingApi, (Consumer<PositionProfit>) this::onPositionsUpdated);
    return positionsQuery;
  }

  private void onPositionsUpdated(PositionProfit stats) {
    this.latestStats = stats;
    notifyRefresh();
  }

  public void onOrderPlaced(AlgoOrder order) {}

  public void onOrderUpdated(AlgoOrder order) {}

  public void onOrderCanceled(AlgoOrder order) {}

  /**
   * A fill is the only order event that reruns the query; placements, updates, cancels and
   * replacements are ignored.
   */
  public void onOrderFilled(AlgoOrder order, PositionWrapper position) {
    try {
      createPositionsQuery().execute();
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "BotRow - eventOrderFilled()");
    } 
  }

  public void onOrderReplaced(AlgoOrder oldOrder, AlgoOrder newOrder) {}
}
