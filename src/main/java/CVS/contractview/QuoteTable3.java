/*
 * Quote strip table that picks renderers by column and answers CellGrid queries from its owner's
 * table model. The bid price and size columns share one bid renderer, and the ask columns share
 * one ask renderer. The description column uses a StripCellRenderer, and any other column falls
 * back to CustomTable's striped renderer. getChar and isOccupied look up the row's quote in
 * owner.tableModel, returning the blank or false defaults when the model is null or an index is
 * out of range.
 */
package CVS.contractview;

import java.util.Objects;

import javax.swing.table.TableCellRenderer;

import CVS.quotes.QuoteModel;

@SuppressWarnings("unused")
class QuoteTable3 extends CustomTable {
	private BidRenderer bidRenderer;
	private AskCellRenderer askRenderer;

	private StripCellRenderer descriptionRenderer;

	final StripsGrid owner;

	public QuoteTable3(StripsGrid owner, RowModel rowModel, LookSettings theme) {
		super(rowModel, theme);
		Objects.requireNonNull(owner);
		this.owner = owner;

		// StripColumn codes are used directly as column indexes, here and in getCellRenderer; the
		// description column gets a preferred width of 350.
		int columnIndex = StripColumn.DESCRIPTION.getCode();
		getColumnModel().getColumn(columnIndex).setPreferredWidth(350);

		bidRenderer = new BidRenderer(theme, this);
		askRenderer = new AskCellRenderer(theme, this);
		descriptionRenderer = new StripCellRenderer(owner, theme);
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}

		// All three column renderers are released before super.dispose releases the shared striped
		// renderer.
		descriptionRenderer.dispose();

		bidRenderer.dispose();
		askRenderer.dispose();

		super.dispose();
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		if (column == StripColumn.BID_PRICE.getCode() || column == StripColumn.BID_SIZE.getCode()) {
			return bidRenderer;
		} else if (column == StripColumn.ASK_PRICE.getCode() || column == StripColumn.ASK_SIZE.getCode()) {
			return askRenderer;
		} else {
			if (column == StripColumn.DESCRIPTION.getCode()) {
				return descriptionRenderer;
			} else {
				return super.getCellRenderer(row, column);
			}
		}
	}

	@Override
	public char getChar(int rowIndex, int columnIndex) {
		// Starts from the blank default and replaces it with the quote's format character only
		// when the row has a quote.
		char marker = super.getChar(rowIndex, columnIndex);
		if (owner.tableModel == null) {
			return marker;
		}

		if (rowIndex < 0 || rowIndex >= owner.tableModel.getRowCount()) {
			return marker;
		}

		QuoteModel quote = owner.tableModel.getQuote(rowIndex);
		if (quote != null) {
			marker = quote.getFormatChar();
		}

		return marker;
	}

	@Override
	public boolean isOccupied(int rowIndex, int columnIndex) {
		if (owner.tableModel == null) {
			return false;
		}

		if (rowIndex < 0 || columnIndex < 0 || rowIndex >= owner.tableModel.getRowCount()
				|| columnIndex >= owner.tableModel.getColumnCount()) {
			return false;
		}

		boolean occupied = false;
		QuoteModel quote = owner.tableModel.getQuote(rowIndex);
		if (quote != null) {
			// Each price column maps to its own key for getValueFor; columns with no mapping keep
			// NaN and pass that to isNumber.
			double value = Double.NaN;
			if (columnIndex == StripColumn.ASK_PRICE.getCode()) {
				value = quote.getValueFor("ak");
			} else if (columnIndex == StripColumn.BID_PRICE.getCode()) {
				value = quote.getValueFor("bd");
			} else if (columnIndex == StripColumn.HIGH.getCode()) {
				value = quote.getValueFor("hg");
			} else if (columnIndex == StripColumn.LOW.getCode()) {
				value = quote.getValueFor("lw");
			} else if (columnIndex == StripColumn.NET_CHANGE.getCode()) {
				value = quote.getValueFor("nc");
			} else if (columnIndex == StripColumn.PREV_SETTLEMENT.getCode()) {
				value = quote.getValueFor("ps");
			} else if (columnIndex == StripColumn.LAST.getCode()) {
				// The last price comes from the table model rather than from the quote.
				value = owner.tableModel.getLastPrice(rowIndex);
			}

			occupied = quote.isNumber(value);
		}

		return occupied;
	}
}
