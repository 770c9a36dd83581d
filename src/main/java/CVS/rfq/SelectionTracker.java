/*
 * Remembers the quote at the lead selected row, so the view can reselect it after the table data
 * is refreshed.
 */
package CVS.rfq;

import CVS.quotes.Rfq;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionTracker implements ListSelectionListener {
	final RfqView2 view;

	SelectionTracker(RfqView2 view) {
		this.view = view;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Events fired while the selection is still changing are skipped.
		if (e.getValueIsAdjusting())
			return;
		int row = view.table.getSelectionModel().getLeadSelectionIndex();
		Rfq trade = row >= 0 ? view.tableModel.getQuote(row) : null;
		// An empty selection keeps the previously remembered quote instead of clearing it.
		if (trade == null)
			return;
		view.lastSelected = trade;
	}

}
