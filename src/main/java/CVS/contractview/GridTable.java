/*
 * Quote table of the product grid, with fixed widths for the contract and description columns and
 * its own renderers for the bid, ask and description columns. It reads quotes through the grid's
 * FilterSettings to choose each row's format char and to report whether a price cell holds a
 * number. Other columns and queries fall back to the base table.
 */
package CVS.contractview;

import java.util.Objects;

import javax.swing.table.TableCellRenderer;

import CVS.quotes.QuoteModel;

class GridTable extends CustomTable {
    private BidRenderer bidRenderer;
    private AskCellRenderer askRenderer;
    private DescriptionRenderer2 descriptionRenderer;
    final ProductGrid grid;

    public GridTable(ProductGrid grid, FilterSettings model, LookSettings theme) {
        super(model, theme);
        Objects.requireNonNull(grid);
        this.grid = grid;
        // Column indexes come from ColumnId, so the enum and the model's column order must agree.
        int contractColumn = ColumnId.CONTRACT.getIndex();
        getColumnModel().getColumn(contractColumn).setPreferredWidth(150);
        int descriptionColumn = ColumnId.DESCRIPTION.getIndex();
        getColumnModel().getColumn(descriptionColumn).setPreferredWidth(350);
        bidRenderer = new BidRenderer(theme, this);
        askRenderer = new AskCellRenderer(theme, this);
        descriptionRenderer = new DescriptionRenderer2(grid, theme);
    }

    /**
     * The renderers are released before the base table, and only once, since a second call returns
     * at the disposed check.
     */
    public void dispose() {
        if (isDisposed()) {
            return;
        }
        descriptionRenderer.dispose();
        bidRenderer.dispose();
        askRenderer.dispose();
        super.dispose();
    }

    /**
     * Bid price and bid size share one renderer, as do ask price and ask size; any other column
     * uses the base table's renderer.
     */
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (column == ColumnId.BID_PRICE.getIndex() || column == ColumnId.BID_SIZE.getIndex()) {
            return bidRenderer;
        } else if (column == ColumnId.ASK_PRICE.getIndex() || column == ColumnId.ASK_SIZE.getIndex()) {
            return askRenderer;
        } else if (column == ColumnId.DESCRIPTION.getIndex()) {
            return descriptionRenderer;
        } else {
            return super.getCellRenderer(row, column);
        }
    }

    public char getChar(int rowIndex, int columnIndex) {
        char result = super.getChar(rowIndex, columnIndex);
        // A missing model or an out-of-range row keeps the char from the base table; only a row
        // that has a quote takes the quote's format char.
        if (this.grid.model == null) {
            return result;
        }
        if (rowIndex < 0 || rowIndex >= this.grid.model.getRowCount()) {
            return result;
        }
        QuoteModel quote = this.grid.model.getQuote(rowIndex);
        if (quote != null) {
            result = quote.getFormatChar();
        }
        return result;
    }

    public boolean isOccupied(int row, int column) {
        if (this.grid.model == null) {
            return false;
        }
        // Bounds are checked against the model's counts rather than the table's, so an index
        // beyond the model reports an empty cell.
        if (row < 0 || column < 0 || row >= this.grid.model.getRowCount() || column >= this.grid.model.getColumnCount()) {
            return false;
        }
        boolean valid = false;
        QuoteModel quote = this.grid.model.getQuote(row);
        if (quote != null) {
            // Each price column reads its own quote field, and LAST reads the model's last price.
            // Columns without a case, such as DESCRIPTION or VOLUME, pass NaN to isNumber.
            double q = Double.NaN;
            if (column == ColumnId.ASK_PRICE.getIndex()) {
                q = quote.getValueFor("ak");
            } else if (column == ColumnId.BID_PRICE.getIndex()) {
                q = quote.getValueFor("bd");
            } else if (column == ColumnId.HIGH.getIndex()) {
                q = quote.getValueFor("hg");
            } else if (column == ColumnId.LOW.getIndex()) {
                q = quote.getValueFor("lw");
            } else if (column == ColumnId.NET_CHANGE.getIndex()) {
                q = quote.getValueFor("nc");
            } else if (column == ColumnId.PREV_SETTLEMENT.getIndex()) {
                q = quote.getValueFor("st");
            } else if (column == ColumnId.LAST.getIndex()) {
                q = this.grid.model.getLastPrice(row);
            }
            valid = quote.isNumber(q);
        }
        return valid;
    }
}
