/*
 * Table used by LadderTablePanel that sets column widths and routes bid, ask and description cells
 * to their own renderers. It also answers two per-cell queries from the panel's model. getChar
 * replaces the price symbol with the row strategy's symbol when one exists. isOccupied reports
 * whether the quote field behind a price column holds a number. Column positions come from
 * QuoteColumn codes, and the three renderers are created once, shared by all cells, and disposed
 * with the table.
 */
package CVS.contractview;

import java.util.Objects;

import javax.swing.table.TableCellRenderer;

/**
 * Quote table with dedicated renderers for the bid, ask and description columns.
 */
class QuoteTable extends CustomTable {
    private BidRenderer bidRenderer;
    private AskCellRenderer askRenderer;
    private DescriptionRenderer descriptionRenderer;

    final LadderTablePanel owner;

    /**
     * The LadderTableModel passed as font goes to CustomTable together with the theme.
     */
    public QuoteTable(LadderTablePanel owner, LadderTableModel font, LookSettings theme) {
        super(font, theme);

        Objects.requireNonNull(owner);
        this.owner = owner;

        // Widths are set by index, so this relies on the column model being laid out in
        // QuoteColumn code order.
        int contractColumn = QuoteColumn.CONTRACT.getCode();
        this.getColumnModel().getColumn(contractColumn).setPreferredWidth(150);

        int descriptionColumn = QuoteColumn.DESCRIPTION.getCode();
        this.getColumnModel().getColumn(descriptionColumn).setPreferredWidth(350);

        this.bidRenderer = new BidRenderer(theme, this);
        this.askRenderer = new AskCellRenderer(theme, this);
        this.descriptionRenderer = new DescriptionRenderer(owner, theme);
    }

    /**
     * The isDisposed guard keeps the renderers from being disposed twice.
     */
    @Override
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
     * Both bid columns share one renderer and both ask columns share another. Columns not listed
     * here use CustomTable's choice.
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        if ((column == QuoteColumn.BID_PRICE.getCode()) || (column == QuoteColumn.BID_SIZE.getCode())) {
            return bidRenderer;
        }
        if ((column == QuoteColumn.ASK_PRICE.getCode()) || (column == QuoteColumn.ASK_SIZE.getCode())) {
            return askRenderer;
        }
        if (column == QuoteColumn.DESCRIPTION.getCode()) {
            return descriptionRenderer;
        }
        return super.getCellRenderer(row, column);
    }

    /**
     * The superclass character is kept when there is no model or no strategy for the row.
     */
    @Override
    public char getChar(int row, int column) {
        char result = super.getChar(row, column);
        if (owner.model == null) {
            return result;
        }

        CVS.contract.Strategy strategy = owner.model.getStrategyAt(row);
        if (strategy != null) {
            result = strategy.getPriceSymbol();
        }
        return result;
    }

    /**
     * Out-of-range rows or columns, a missing model, or a missing quote all return false.
     */
    @Override
    public boolean isOccupied(int row, int column) {
        if ((owner.model == null)) {
            return false;
        }
        if ((row < 0) || (column < 0) || (row >= owner.model.getRowCount()) || (column >= owner.model.getColumnCount())) {
            return false;
        }
        boolean result = false;
        CVS.quotes.QuoteModel quote = owner.model.getQuoteAt(row);
        if (quote != null) {
            // Each price column reads its own quote field key, and LAST comes from the model's
            // getLastAt instead. Any other column leaves val as NaN, and the answer then rests on
            // isNumber(NaN).
            double val = Double.NaN;
            if (column == QuoteColumn.ASK_PRICE.getCode()) {
                val = quote.getValueFor("ak");
            } else if (column == QuoteColumn.BID_PRICE.getCode()) {
                val = quote.getValueFor("bd");
            } else if (column == QuoteColumn.HIGH.getCode()) {
                val = quote.getValueFor("hg");
            } else if (column == QuoteColumn.LOW.getCode()) {
                val = quote.getValueFor("lw");
            } else if (column == QuoteColumn.NET_CHANGE.getCode()) {
                val = quote.getValueFor("nc");
            } else if (column == QuoteColumn.PREV_SETTLEMENT.getCode()) {
                val = quote.getValueFor("ps");
            } else if (column == QuoteColumn.LAST.getCode()) {
                val = owner.model.getLastAt(row);
            }
            result = quote.isNumber(val);
        }
        return result;
    }
}
