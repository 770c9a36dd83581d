package CVS.positions.monitor;

import CVS.events.AccountNotifier;
import CVS.events.NoOpParkCareListener;
import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Listens to the order entry for a change of the current account or of the account list, and
 * has the pane refresh its account view on the event thread; a new current account is made
 * active in the book and the monitor loads it (SelectAccountTask).
 */
class OrderEventObserver extends NoOpParkCareListener implements AccountNotifier
// -----------------------------------------------------------------------------
{
		final OpmContentPane controller;

		OrderEventObserver(OpmContentPane controller) {
				Objects.requireNonNull(controller);
				this.controller = controller;
		}

		@Override
		public void notifyAccount(TradingMode tmode, AccountDescription acc)
// -----------------------------------------------------------------
		{
				refresh();
				SwingUtils.invokeLater(new SelectAccountTask(controller, acc));
		}

		@Override
		public void fireAccountListChanged(TradingMode type)
// ------------------------------------------------
		{
				refresh();
		}

		private void refresh()
// ------------------
		{
				SwingUtils.invokeLater(() -> controller.refreshAccountView(false));
		}
}
