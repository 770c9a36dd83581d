/*
 * Base dialog for strategy windows held in a StrategyWindowRegistry. After the popup is shown it
 * calls onAlgoOpened on every registry AlgoEventListener, and after it closes it calls
 * onAlgoClosed. Both calls pass the dialog's data cast to HistoryEntry.
 */
package CVS.H.algo.window;

import CVS.H.algo.dialogs.ClosableDialog;
import CVS.H.chart.history.HistoryEntry;

import java.awt.Component;
import java.util.Objects;

abstract class AbstractAlgoWindow extends ClosableDialog {
	final StrategyWindowRegistry registry;

	public AbstractAlgoWindow(StrategyWindowRegistry registry, String title, HistoryEntry strategy) {
		super(title, strategy);
		this.registry = Objects.requireNonNull(registry);
	}
	
	@Override
	public void handleClose() {
		super.handleClose();
		registry.listeners.forEach((l) -> ((AlgoEventListener) l).onAlgoClosed((HistoryEntry) getData()));
	}
	
	@Override
	public void showPopupOnTop(Component parent, boolean fixedSize) {
		super.showPopupOnTop(parent, fixedSize);
		registry.listeners.forEach((l) -> ((AlgoEventListener) l).onAlgoOpened((HistoryEntry) getData()));
	}
}
