/*
 * Ladder table for an options chain that picks a renderer for each cell and answers character and
 * occupancy queries from the parent LadderPanel's model9. The constructor creates four renderers,
 * which dispose releases once. getCellRenderer maps row 0 and the bid, ask and contract columns to
 * those renderers.
 */
package CVS.contractview;

import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

import java.util.Objects;

import javax.swing.table.TableCellRenderer;

class OptionsChainTable extends CustomTable {

	private ColumnCellRenderer strikeRenderer;
	private BidRenderer bidRenderer;
	private AskCellRenderer askRenderer;
	private ContractCellRenderer contractRenderer;

	final LadderPanel parent;

	/**
	 * Constructor.
	 * 
	 * @param model
	 * @param ts
	 */
	public OptionsChainTable(LadderPanel parent, ChainTableModel model, LookSettings ts) {

		super(model, ts);
		this.parent = Objects.requireNonNull(parent);

		// Only the contract column gets a preferred width, set here to 150.
		int code = LadderColumn.CONTRACT.getCode();
		getColumnModel().getColumn(code).setPreferredWidth(150);

		strikeRenderer = new ColumnCellRenderer(ts);
		bidRenderer = new BidRenderer(ts, this);
		askRenderer = new AskCellRenderer(ts, this);

		contractRenderer = new ContractCellRenderer(ts, parent.getSettings());

	}

	@Override
	public void dispose() {

		// The isDisposed guard makes a repeated dispose call do nothing, so the renderers are
		// never disposed twice.
		if (isDisposed())
			return;

		strikeRenderer.dispose();
		bidRenderer.dispose();
		askRenderer.dispose();
		contractRenderer.dispose();

		super.dispose();
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {

		// First row uses a dedicated renderer
		if (row == 0)
			return strikeRenderer;

		// Columns are matched only below the first row, so row 0's bid and ask cells still use
		// strikeRenderer. Any unlisted column falls back to the default renderer.
		if (column == LadderColumn.BID_PRICE.getCode() || column == LadderColumn.BID_SIZE.getCode()) {
			return bidRenderer;
		} else if (column == LadderColumn.ASK_PRICE.getCode() || column == LadderColumn.ASK_SIZE.getCode()) {
			return askRenderer;
		} else if (column == LadderColumn.CONTRACT.getCode()) {
			return contractRenderer;
		} else {
			return super.getCellRenderer(row, column);
		}

	}

	@Override
	public char getChar(int row, int col) {

		// The inherited character is kept when model9 or its contract is null; otherwise the
		// contract's price symbol replaces it.
		char c = super.getChar(row, col);

		if (parent.model9 == null) {
			return c;
		}

		Contract contract = parent.model9.getContract();

		if (contract != null) {
			c = contract.getPriceSymbol();
		}

		return c;
	}

	@Override
	public boolean isOccupied(int row, int col) {

		if (parent.model9 == null) {
			return false;
		}

		int rowCount = parent.model9.getRowCount();
		int columnCount = parent.model9.getColumnCount();

		// Cells outside model9's current row and column counts are never occupied.
		if (row < 0 || col < 0 || row >= rowCount || col >= columnCount) {
			return false;
		}

		boolean occupied = false;

		QuoteModel quote = parent.model9.quote;

		if (quote != null) {

			double value = Double.NaN;

			// Ask, bid, high and low read quote-wide fields, so they give the same answer on every
			// row. Only LAST depends on the row, and any other column passes NaN to isNumber.
			if (col == LadderColumn.ASK_PRICE.getCode()) {

				value = quote.getValueFor("ak");

			} else if (col == LadderColumn.BID_PRICE.getCode()) {

				value = quote.getValueFor("bd");

			} else if (col == LadderColumn.HIGH.getCode()) {

				value = quote.getValueFor("hg");

			} else if (col == LadderColumn.LOW.getCode()) {

				value = quote.getValueFor("lw");

			} else if (col == LadderColumn.LAST.getCode()) {

				value = parent.model9.getLastPrice(row);
			}

			occupied = quote.isNumber(value);
		}

		return occupied;
	}

}
