/*
 * Snapshot price table with two rows, price and update time, drawn with the font, row height, grid
 * and colors of the model's snapshot settings. A single PipTableCellRenderer, built with this
 * table as its CellGrid, draws every cell. getPriceCellRenderer sets its colors by row parity and
 * net change, and getCellRenderer adds a tooltip on the last, bid and ask columns. Through the
 * CellGrid methods the renderer learns which cells hold a numeric price, which format character to
 * use and which contract a cell belongs to. Column width changes are copied back into the shared
 * snapshot settings.
 */
package CVS.snapshot;

import CVS.ComponentsV2.SortableTable;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;
import CVS.contract.Contract;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * JTable dedicated to snapshots. Uses the column model of its table model and takes its font
 * and colors from the snapshot settings.
 */
public class PriceRendererTable extends SortableTable implements CellGrid
{
    private PipTableCellRenderer cellRenderer;
    private SnapshotTableModel model;
    private boolean ready;

    // ======================================================================================
    public PriceRendererTable(SnapshotTableModel model)
    {
        super(model);
        this.model = model;
        ready = false;
        setSortEnabled(false);
        cellRenderer = new PipTableCellRenderer(this);
        // The table shares the model's column model, so columns built in
        // SnapshotTableModel.setColumns show up here directly.
        setColumnModel(model.getColumnModel());
        // Sets the header font, a row height taken from that font's height (plus insets, through
        // setRowHeight) and the grid color, all from the snapshot settings.
        buildSortMenu();

        // disable the table's own F2 binding
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F2"), "none");
    }
    // ======================================================================================
    @Override
    public TableCellRenderer getCellRenderer(int row, int column)
    {
        TableCellRenderer basic = getPriceCellRenderer(row, column);
        try {
            if(basic instanceof DefaultTableCellRenderer) {
                DefaultTableCellRenderer l = (DefaultTableCellRenderer)basic;
                // The renderer is shared, so the tooltip is cleared first; otherwise one cell's
                // tooltip would carry over to the next.
                l.setToolTipText(null);
                QuoteData quote = model.getPriceSource();
                if(quote != null) {
                    String columnKey = model.getColumnKey(column);
                    // Only the last, bid and ask columns get the localized tooltip, and only while
                    // a quote is set.
                    if(columnKey.equals("LS") || columnKey.equals("BD") || columnKey.equals("AK")) {
                        l.setToolTipText(Messages.getMessage("General", "id_buy_sell_clicks"));
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
        return basic;
    }
    //=========================================================================================
    public TableCellRenderer getPriceCellRenderer(int row, int column)
    {
        // Same parity test as the preview table: odd rows take the "T_" colors and even rows the
        // "P_" colors.
        if((row>>1)<<1 != row)
        { // if uneven row in the RowModel
            cellRenderer.setBackground(model.getSnapshot().getColor("T_Background"));
            cellRenderer.setForeground(model.getSnapshot().getColor("T_Foreground"));
            QuoteData quote = model.getPriceSource();
            if(quote != null && model.getColumnKey(column).equals("LS"))
            {
                // A positive net change gives the higher-value color and a negative one the
                // lower-value color; zero leaves the plain foreground.
                double value = quote.getValueFor("nc");
                if(value>0) {
                    cellRenderer.setForeground(model.getSnapshot().getColor("T_Higher Value"));
                }
                else if(value<0) {
                    cellRenderer.setForeground(model.getSnapshot().getColor("T_Lower Value"));
                }
            }
        }
        else
        { // if even row in the RowModel
            cellRenderer.setBackground(model.getSnapshot().getColor("P_Background"));
            cellRenderer.setForeground(model.getSnapshot().getColor("P_Foreground"));
            QuoteData quote = model.getPriceSource();
            if(quote != null && model.getColumnKey(column).equals("LS"))
            {
                double value = quote.getValueFor("nc");
                if(value>0) {
                    cellRenderer.setForeground(model.getSnapshot().getColor("P_Higher Value"));
                }
                else if(value<0) {
                    cellRenderer.setForeground(model.getSnapshot().getColor("P_Lower Value"));
                }
            }
        }
        return cellRenderer;
    }
    //===========================================================================================
    @Override
    public Font getFont() {
        return ((SnapshotTableModel)getModel()).getSnapshot().getFont();
    }
    //===========================================================================================
    public void buildSortMenu()
    {
        Font font = model.getSnapshot().getFont();
        getTableHeader().setFont(font);
        setRowHeight(getFontMetrics(font).getHeight());
        setGridColor(model.getSnapshot().getColor("T_Grid"));
    }
    //===========================================================================================
    @Override
    public void columnMarginChanged(ChangeEvent e)
    {
        super.columnMarginChanged(e);
        // After the superclass handles the margin change, the current column widths are written
        // into the global snapshot settings; this is skipped while the header or the settings are
        // absent.
        SnapshotSettings settings = SnapshotPanel.getSettings();
        if(tableHeader != null && settings != null) {
            settings.applyColumnWidths((SnapshotTableModel)getModel());
        }
    }
    //===========================================================================================
    @Override
    public void setRowHeight(int height)
    {
        // JTable's constructor calls setRowHeight before model is assigned, so the null check
        // covers construction; after that, the settings' row insets are added.
        if(model != null && model.getSnapshot() != null) {
            height += model.getSnapshot().getRowInsets();
        }
        super.setRowHeight(height);
    }
    //===========================================================================================
    @Override
    public char getChar(int row, int column)
    {
        char c = ' ';
        if(model != null) {
            QuoteData quote = model.getPriceSource();
            if(quote != null) {
                // Every cell gets the same format character, and a space is used when there is no
                // quote.
                c = quote.getFormatChar();
            }
        }
        return c;
    }
    //===========================================================================================
    @Override
    public boolean isOccupied(int row, int column)
    {
        boolean occupied = false;
        //returns true if the quote holds a numeric value for the column's field
        if(model != null) {
            // Cells outside the model's bounds are never occupied.
            if(row < 0 || column < 0 || row >= model.getRowCount() || column >= model.getColumnCount()) {
                return false;
            }
            if(row == 1) {
                return false; //second row is never highlighted
            }
            try {
                QuoteData quote = model.getPriceSource();
                if(quote != null) {
                    String columnKey = model.getColumnKey(column);
                    // d stays NaN for keys not listed below, and whatever it holds is finally
                    // judged by the quote's isNumber.
                    double d = Double.NaN;
                    if(columnKey.equals("AK")) {
                        d = quote.getValueFor("ak");
                    }
                    else if(columnKey.equals("BD")) {
                        d = quote.getValueFor("bd");
                    }
                    else if(columnKey.equals("CL")) {
                        d = quote.getValueFor("cl");
                    }
                    else if(columnKey.equals("HG")) {
                        d = quote.getValueFor("hg");
                    }
                    else if(columnKey.equals("LS")) {
                        d = quote.getValueFor("ls");
                        // The last-price column falls back to the previous settlement when the
                        // quote's last price isn't a number.
                        if(!quote.isNumber(d)) {
                            d = quote.getValueFor("ps");
                        }
                    }
                    else if(columnKey.equals("LW")) {
                        d = quote.getValueFor("lw");
                    }
                    else if(columnKey.equals("NC")) {
                        d = quote.getValueFor("nc");
                    }
                    else if(columnKey.equals("OP")) {
                        d = quote.getValueFor("op");
                    }
                    else if(columnKey.equals("PS")) {
                        d = quote.getValueFor("ps");
                    }
                    occupied = quote.isNumber(d);
                }
            }
            catch(Throwable e) {
                ErrorReporter.report(e, getClass(), "Snapshots - Prices Table - Verify if price renderer is enabled for the cell");
            }
        }
        return occupied;
    }
    //===========================================================================================
    @Override
    public Contract getCell(int row, int column)
    {
        if(model != null) {
            QuoteData quote = model.getPriceSource();
            if(quote != null) {
                // Every cell maps to the same underlying contract, and the result is null when no
                // quote is set.
                return quote.getUnderlying();
            }
        }
        return null;
    }
    //===========================================================================================
}
