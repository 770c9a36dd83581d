package CVS.quotes.monitor;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The selection outline is drawn around all selected cells, so every finished selection change
 * repaints the whole table rather than only the rows that changed.
 */
class SelectionChangeHandler implements ListSelectionListener {

	final QuoteTable table;

	SelectionChangeHandler(QuoteTable table) {
		this.table = Objects.requireNonNull(table);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			table.repaint();
		}
	}
}
