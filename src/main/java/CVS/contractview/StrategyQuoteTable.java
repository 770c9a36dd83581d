package CVS.contractview;

import java.util.Objects;

import javax.swing.table.TableCellRenderer;

import CVS.contract.Strategy;
import CVS.quotes.QuoteModel;

/**
 * Table of a StrategyTablePanel: the bid and ask columns get their own renderers, the contract
 * column the name renderer; a clicked contract cell stays selected.
 */
class StrategyQuoteTable extends CustomTable {
	private BidRenderer bidRenderer;
	private AskCellRenderer askRenderer;
	private NameCellRenderer nameRenderer;
	final StrategyTablePanel owner;

	public StrategyQuoteTable(StrategyTablePanel owner, StrategyRowModel model, LookSettings theme) {
		super(model, theme);
		this.owner = Objects.requireNonNull(owner);
		getColumnModel().getColumn(StrategyColumn.CONTRACT.getIndex()).setPreferredWidth(150);
		bidRenderer = new BidRenderer(theme, this);
		askRenderer = new AskCellRenderer(theme, this);
		nameRenderer = new NameCellRenderer(theme);
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		nameRenderer.dispose();
		bidRenderer.dispose();
		askRenderer.dispose();
		super.dispose();
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		if (column == StrategyColumn.BID_PRICE.getIndex() || column == StrategyColumn.BID_SIZE.getIndex()) {
			return bidRenderer;
		} else if (column == StrategyColumn.ASK_PRICE.getIndex() || column == StrategyColumn.ASK_SIZE.getIndex()) {
			return askRenderer;
		} else if (column == StrategyColumn.CONTRACT.getIndex()) {
			return nameRenderer;
		}
		return super.getCellRenderer(row, column);
	}

	/** Sizes the table to the rows the model now holds. */
	public void reloadRows() {
		revalidate();
		repaint();
	}

	/** Marks the cell as the selected one. */
	public void selectCell(int row, int column) {
		changeSelection(row, column, false, false);
		repaint();
	}

	/** Takes the current theme and lays the table out again. */
	public void updateLayout() {
		refreshTheme();
		revalidate();
		repaint();
	}

	@Override
	public char getChar(int row, int column) {
		char result = super.getChar(row, column);
		if (owner.rowModel == null) {
			return result;
		}
		Strategy strategy = owner.rowModel.getRowValue(row);
		if (strategy != null) {
			result = strategy.getPriceSymbol();
		}
		return result;
	}

	@Override
	public boolean isOccupied(int row, int column) {
		if (owner.rowModel == null) {
			return false;
		}
		if (row < 0 || column < 0 || row >= owner.rowModel.getRowCount() || column >= owner.rowModel.getColumnCount()) {
			return false;
		}
		QuoteModel quote = owner.rowModel.getQuote(row);
		if (quote == null) {
			return false;
		}
		// Columns not listed below keep NaN and are tested as NaN.
		double value = Double.NaN;
		if (column == StrategyColumn.ASK_PRICE.getIndex()) {
			value = quote.getValueFor("ak");
		} else if (column == StrategyColumn.BID_PRICE.getIndex()) {
			value = quote.getValueFor("bd");
		} else if (column == StrategyColumn.HIGH.getIndex()) {
			value = quote.getValueFor("hg");
		} else if (column == StrategyColumn.LOW.getIndex()) {
			value = quote.getValueFor("lw");
		} else if (column == StrategyColumn.NET_CHANGE.getIndex()) {
			value = quote.getValueFor("nc");
		} else if (column == StrategyColumn.LAST.getIndex()) {
			value = owner.rowModel.getLastPrice(row);
		}
		return quote.isNumber(value);
	}
}
