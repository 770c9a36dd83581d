package CVS.algo.install;

import CVS.bots.table.HistoryTable;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Reports the selected entry of one of the history tables of a TabbedTradePanel to the panel's
 * selection listener.
 */
class HistorySelectionHandler implements ListSelectionListener {

	final TabbedTradePanel owner;
	final HistoryTable table;

	HistorySelectionHandler(TabbedTradePanel owner, HistoryTable table) {
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.table = table;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}
		owner.notifySelection(table);
	}
}
