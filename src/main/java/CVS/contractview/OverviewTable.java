/*
 * Shows one contract's overview by picking a renderer per cell and swapping in the contract's
 * price symbol. A cell counts as occupied only when its quote field holds a number. Both custom
 * renderers read the same table model and are disposed with the table.
 */
package CVS.contractview;

import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

import java.util.Objects;

import javax.swing.table.TableCellRenderer;

class OverviewTable extends CustomTable {
	final OverviewPanel2 panel;

	private NetChangeRenderer2 netChangeRenderer;
	private NameRenderer nameRenderer;

	/**
	 * Constructor.
	 * 
	 * @param em
	 * @param settings
	 */
	public OverviewTable(OverviewPanel2 overviewPanel, OverviewTableModel em, LookSettings settings) {
		super(em, settings);

		this.panel=Objects.requireNonNull(overviewPanel);

		// Instantiate the custom renderers
		this.netChangeRenderer = new NetChangeRenderer2(overviewPanel, em, settings, this);
		// Reads the order policy from the panel, so the panel must assign it before building this
		// table.
		this.nameRenderer = new NameRenderer(overviewPanel, settings, em, overviewPanel.getOrderPolicy());
	}

	/**
	 * Disposes the renderers.
	 */
	@Override
	public void dispose() {
		if (this.isDisposed()) {
			return;
		}

		this.nameRenderer.dispose();
		this.netChangeRenderer.dispose();

		super.dispose();
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// Row 0 is the spanning name row, so every column there uses the name renderer.
		if (row == 0) {
			return this.nameRenderer;
		}

		if ((row == OverviewRow.NET_CHANGE.getCode()) && (column == 1)) {
			return this.netChangeRenderer;
		}

		return super.getCellRenderer(row, column);
	}

	/**
	 * Determines the display symbol for the price field from the instrument.
	 * 
	 * @param row
	 * @param column
	 * @return
	 */
	@Override
	public char getChar(int row, int column) {
		char c = super.getChar(row, column);

		OverviewTableModel model = panel.model8;
		if (model == null) {
			return c;
		}

		Contract instrument = model.getInstrument();
		if (instrument != null) {
			// The contract's price symbol replaces the base character whenever a contract is set.
			c = instrument.getPriceSymbol();
		}

		return c;
	}

	@Override
	public boolean isOccupied(int row, int col) {
		OverviewTableModel model = panel.model8;
		if (model == null) {
			return false;
		}

		if ((row < 0) || (col < 0) || (row >= model.getRowCount()) || (col >= model.getColumnCount())) {
			return false;
		}

		boolean isOccupied = false;

		// Column 0 holds only labels, so it never counts as occupied.
		if (col <= 0) {
			return isOccupied;
		}

		// Check quote
		QuoteModel quote = model.quote;
		if (quote != null) {
			double value = Double.NaN;
			if (row == OverviewRow.HIGH.getCode()) {
				value = quote.getValueFor("hg");
			} else if (row == OverviewRow.LOW.getCode()) {
				value = quote.getValueFor("lw");
			} else if (row == OverviewRow.PREV_SETTLE.getCode()) {
				value = quote.getValueFor("ps");
			} else if (row == OverviewRow.NET_CHANGE.getCode()) {
				value = quote.getValueFor("nc");
			} else if (row == OverviewRow.LAST.getCode()) {
				// Last uses the model's price, which falls back to the prior settle while trading
				// and reads the settle field otherwise.
				value = model.getLastPrice();
			}

			// Volume and the name row leave value at NaN, so their result rests on how the quote
			// treats NaN.
			isOccupied = quote.isNumber(value);
		}

		return isOccupied;
	}

}
