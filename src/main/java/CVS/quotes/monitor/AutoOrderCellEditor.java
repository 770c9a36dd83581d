package CVS.quotes.monitor;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Editor of the auto buy and auto sell cells. configure picks the side and row; editing starts
 * from the row's current alarm text, and the edited text reaches the quote through the table
 * model's setValueAt.
 */
class AutoOrderCellEditor extends DefaultCellEditor {

	final QuoteTable table;
	private boolean buy;
	private int row = -1;

	AutoOrderCellEditor(QuoteTable table) {
		super(new JTextField());
		this.table = Objects.requireNonNull(table);
		setClickCountToStart(2);
	}

	void configure(boolean buy, int row) {
		this.buy = buy;
		this.row = row;
	}

	@Override
	public Component getTableCellEditorComponent(JTable t, Object value, boolean isSelected, int r, int c) {
		QuoteTableModel model = table.getQuoteModel();
		QuoteModel quote = model == null ? null : model.getQuote(row);
		String text = quote == null ? "" : (buy ? quote.getBuyAlarm() : quote.getSellAlarm());
		return super.getTableCellEditorComponent(t, text == null ? "" : text, isSelected, r, c);
	}

	/** Drops an edit still open when the table is released. */
	void cleanup() {
		cancelCellEditing();
		row = -1;
	}
}
