package CVS.orderchart;

import CVS.events.AccountNotifier;
import CVS.events.NoOpParkCareListener;
import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Trading mode and account list changes for the panel: a mode switch updates the panel's paper
 * flag, and a changed account list reloads the group and account combos of the shown mode.
 */
class ContractWrapper extends NoOpParkCareListener implements AccountNotifier {
	final TradingPanel panel;

	ContractWrapper(TradingPanel panel) {
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void notifyAccount(TradingMode tmode, AccountDescription acc) {
		panel.paperMode = tmode == TradingMode.PAPER;
	}

	@Override
	public void fireAccountListChanged(TradingMode type) {
		// The toggle command rebuilds both combos from the book of the mode the toggle shows.
		SwingUtils.invokeLater(() -> panel.onCommand("Toggle on/off the paper trading"));
	}
}
