/*
 * Headerless, read-only two-column table over a QuoteTableModel that also answers CellGrid queries
 * for its renderer. Every cell reports the model's contract and its price symbol. isOccupied says
 * whether a row's value column holds a number in the current snapshot. One renderer is shared by
 * all cells, row height follows the font size, and dispose releases the model's quote before the
 * superclass disposes.
 */
package CVS.q.p.listener;

import CVS.ComponentsV2.SortableTable;
import CVS.contract.Contract;
import CVS.instrument.view.ColorRole;
import CVS.quotes.QuoteModel;
import CVS.text.CellGrid;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.table.TableCellRenderer;

class QuoteTable extends SortableTable implements CellGrid {

    private QuoteTableModel model;
    private QuoteCellRenderer cellRenderer;

    public QuoteTable(QuoteTableModel model) {
        super(model);
        this.model = model;
        // The renderer receives this table as its CellGrid, so it queries getChar, isOccupied and
        // getCell below.
        this.cellRenderer = new QuoteCellRenderer(this);
        getTableHeader().setVisible(false);
    }

    @Override
    public void dispose() {
        if (isDisposed())
            return;
        model.releaseQuote();
        super.dispose();
    }

    public void setQuote(Contract quote) {
        model.subscribe(quote);
    }

    @Override
    public char getChar(int row, int col) {
        char r = ' ';
        if (model == null)
            return r;
        Contract q = model.getQuote();
        if (q != null)
            r = q.getPriceSymbol();
        return r;
    }

    @Override
    public boolean isOccupied(int row, int col) {
        boolean r = false;
        if (model == null)
            return r;
        // Out-of-range cells and the label column report unoccupied.
        if (row < 0 || col < 0 || row >= model.getRowCount() || col >= model.getColumnCount())
            return r;
        if (col > 0) {
            QuoteModel q = model.getSnapshot();
            if (q == null)
                return r;
            String k = model.getRowKey(row);
            // Rows with no listed field, such as Volume, test NaN.
            double d = Double.NaN;
            if (k == "High")
                d = q.getValueFor("hg");
            else if (k == "Low")
                d = q.getValueFor("lw");
            else if (k == "Prior Settle")
                d = q.getValueFor("ps");
            else if (k == "Net Change")
                d = q.getValueFor("nc");
            else if (k == "Ask")
                d = q.getValueFor("ak");
            else if (k == "Bid")
                d = q.getValueFor("bd");
            else if (k == "Last") {
                // Similar to QuoteData's Last choice: the last price while trading, falling back
                // to prior settle when it isn't a number, otherwise the st field.
                if (q.isTrading()) {
                    d = q.getValueFor("ls");
                    if (!q.isNumber(d))
                        d = q.getValueFor("ps");
                } else
                    d = q.getValueFor("st");
            }
            r = q.isNumber(d);
        }
        return r;
    }

    @Override
    public Contract getCell(int row, int col) {
        if (model == null)
            return null;
        return model.getQuote();
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int col) {
        return cellRenderer;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Row height is derived from the font size through SwingUtils2.linearScale with bounds 20
        // and 40, then truncated to int.
        setRowHeight((int) SwingUtils2.linearScale(20D, 40D, font.getSize()));
    }

    public void applyGridColor(Color color) {
        setGridColor(color);
        // The outer matte draws grid-coloured top and bottom lines, and the inner matte pads left
        // and right in the current background colour. That captured colour does not follow later
        // background changes.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, color),
                BorderFactory.createMatteBorder(0, 1, 0, 1, getBackground())));
    }

    public void setMode(ColorRole mode) {
        model.setMode(mode);
    }

    void clearModel() {
        model.clear();
    }

    public void refresh9() {
        model.clear();
    }

}
