/*
 * Chooses the editor panel for an ExitConfig based on its order type. Any OCO type gets a
 * TabbedOrderPanel, each of seven simple exit types gets its own panel, and an unmatched type
 * returns null.
 */
package CVS.contingency3;

import CVS.contingency.OrderType;

class ExitPanelFactory {
	public static ContingencyEditorBase create(ExitConfig config) {
		// Checked first so that OCO types never reach the single-type branches below.
		if (OrderType.isOco(config.getType())) {
			return new TabbedOrderPanel(config);
		}
		if (config.getType() == OrderType.TRAILING_STOP_EXIT) {
			return new TrailingStopExitPanel(config);
		}
		if (config.getType() == OrderType.TIMED_EXIT) {
			return new TimedExitPanel(config);
		}
		if (config.getType() == OrderType.SYNTHETIC_STOP_EXIT) {
			return new SyntheticStopExitPanel(config);
		}
		if (config.getType() == OrderType.SYNTHETIC_MIT_EXIT) {
			return new SyntheticMitExitPanel(config);
		}
		if (config.getType() == OrderType.STOP_LOSS_EXIT) {
			return new StopLossPanel(config);
		}
		if (config.getType() == OrderType.PROFITABLE_EXIT) {
			return new ProfitExitPanel(config);
		}
		if (config.getType() == OrderType.SPLIT_PROFITABLE_EXIT) {
			return new SplitExitPanel(config);
		}
		return null;
	}
}
