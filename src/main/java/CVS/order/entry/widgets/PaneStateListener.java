/*
 * Forwards account events to its CancelReplacePanel through tasks passed to
 * SwingUtils.invokeNowOrLater. A market price update runs a ShowPanelTask and a positions-set
 * update runs a HidePanelTask. Neither handler reads the engine argument.
 */
package CVS.order.entry.widgets;

import CVS.app.orderentry.positions.AccountListener;
import CVS.orderentry2.ContractProfitEngine;
import CVS.util.SwingUtils;

import java.util.Objects;

class PaneStateListener implements AccountListener {

	final CancelReplacePanel panel;

	PaneStateListener(CancelReplacePanel panel) {
		super();

		Objects.requireNonNull(panel);

		this.panel = panel;
	}

	@Override
	public void onMarketPriceUpdated(ContractProfitEngine engine) {

		SwingUtils.invokeNowOrLater(new ShowPanelTask(this));
	}

	@Override
	public void onPositionsSetUpdated(ContractProfitEngine engine) {

		SwingUtils.invokeNowOrLater(new HidePanelTask(this));
	}

}
