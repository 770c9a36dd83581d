package CVS.trade.ticket;

import CVS.events.AccountNotifier;
import CVS.events.NoOpParkCareListener;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.util.SwingUtils;

/**
 * Refills the trade ticket's account pane on the event thread: a new account list counts as a
 * reconnect, a change of trading mode as a mode switch, any other account change as such.
 */
class AccountListener extends NoOpParkCareListener implements AccountNotifier {

  AccountListener(final AccountPane pane) {
    super();
    this.pane = pane;
    this.lastMode = OrderEntryController.getInstance().getTradingMode();
  }

  @Override
  public void fireAccountListChanged(TradingMode mode) {
    SwingUtils.invokeLater(() -> pane.populateAccounts(null, TradeTicketEvent.RECONNECT));
  }

  @Override
  public void notifyAccount(final TradingMode mode, final AccountDescription account) {
    final TradeTicketEvent event = (lastMode != mode)
        ? TradeTicketEvent.SWITCH_TRADING_MODE : TradeTicketEvent.ACCOUNT_CHANGED;
    lastMode = mode;
    SwingUtils.invokeLater(() -> pane.populateAccounts(account, event));
  }

  private final AccountPane pane;

  private TradingMode lastMode;
}
