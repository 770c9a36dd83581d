package CVS.equivalents;

import javax.swing.table.AbstractTableModel;

/**
 * The five depth levels of one side of a board's book: size and price of each level, read from
 * the rate source. The bid-side table shows size before price, the other table the reverse.
 */
class DepthTableModel extends AbstractTableModel {

    private QuoteModel source;
    private TableSide side;
    private final boolean bidSide;
    private boolean cleared = true;

    DepthTableModel(QuoteModel source, TableSide side, boolean bidSide) {
        this.source = source;
        this.side = side;
        this.bidSide = bidSide;
    }

    /**
     * Which legs of the book are shown; set again when the board inverts its quote.
     */
    void setSide(TableSide side) {
        this.side = side;
        fireTableDataChanged();
    }

    /**
     * A new book arrived: the levels are shown again.
     */
    void refresh() {
        cleared = false;
        fireTableDataChanged();
    }

    /**
     * Shows empty levels until the next book.
     */
    void reset() {
        cleared = true;
        fireTableDataChanged();
    }

    /**
     * Stops reading the rate source; the table stays empty from now on.
     */
    void detach() {
        source = null;
        reset();
    }

    boolean isPriceColumn(int column) {
        return bidSide ? column == 1 : column == 0;
    }

    @Override
    public int getRowCount() {
        return 5;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return isPriceColumn(column) ? "Price" : "Size";
    }

    @Override
    public Object getValueAt(int row, int column) {
        QuoteModel quotes = source;
        if (cleared || quotes == null || row >= quotes.getRowCount()) {
            return "";
        }
        QuoteRow level = quotes.getRow(row);
        QuoteLeg leg = side == TableSide.BID_TABLE ? level.getBidLeg() : level.getAskLeg();
        if (isPriceColumn(column)) {
            return quotes.formatPrice(leg.getPrice());
        }
        // An empty level has size 0 and shows nothing.
        return leg.getSize() == 0 ? "" : String.valueOf(leg.getSize());
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
