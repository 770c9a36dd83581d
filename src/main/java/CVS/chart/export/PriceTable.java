/*
 * Swing table showing a PriceTableModel, with the period column centered and price columns drawn
 * by RightCellRenderer using the model's symbol character. It answers CellGrid queries about which
 * cells hold a price. It pins its font to the default plain font with a row height scaled from
 * that size. It releases the model's matrix on dispose and can queue a RefreshTask that copies the
 * selected cells.
 */
package CVS.chart.export;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortableTable;
import CVS.contract.Contract;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.Font;

import javax.swing.table.TableCellRenderer;

class PriceTable extends SortableTable implements CellGrid {
    private final PriceTableModel model;
    private final PipTableCellRenderer defaultRenderer;
    private final CenterCellRenderer dateRenderer;

    public PriceTable(PriceTableModel model) {
        super(model);
        this.model = model;
        this.defaultRenderer = new RightCellRenderer(this);
        this.dateRenderer = new CenterCellRenderer();
        Font font = this.getFont();
        this.getTableHeader().setFont(font);
        this.setFont(font);
        this.setHeaderEnabled(false);
    }

    @Override
    public void dispose() {
        // The model is released before the parent is disposed, which frees the PriceMatrix
        // collections. The isDisposed check keeps a repeated dispose from doing this twice.
        if (this.isDisposed()) {
            return;
        }

        this.model.releaseData();
        super.dispose();
    }

    public void registerRefresh() {
        // The queued task's execute calls copySelection, so it copies whatever cells are selected
        // when it runs.
        ContextRegistry.getOrCreateInstance().getDefaultContext().addTask(new RefreshTask(this));
    }

    final void copySelection() {
        new CopySelectionAction(this, this.getSelectedRows(), this.getSelectedColumns()).copyToClipboard();
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        return (TableCellRenderer) (column == 0 ? this.dateRenderer : this.defaultRenderer);
    }

    @Override
    public char getChar(int row, int column) {
        return column == 0 ? ' ' : this.model.getSymbol();
    }

    @Override
    public boolean isOccupied(int row, int column) {
        // model is assigned only after the super constructor returns, so any call made during that
        // constructor sees null here.
        if (this.model == null) {
            return false;
        } else if (row >= 0 && column >= 0 && row < this.model.getRowCount() && column < this.model.getColumnCount()) {
            boolean occupied = false;

            try {
                String columnName = this.model.getColumnName(column);
                // The date column, and any column named by the EMPTY key, never count as occupied.
                if (columnName.equals(TableHeaderKey.DATE.toString()) || columnName.equals(TableHeaderKey.EMPTY.toString())) {
                    return false;
                }

                Object valueAt = this.model.getValueAt(row, column);
                if (valueAt != null) {
                    occupied = !valueAt.toString().isEmpty();
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, this.getClass(), "Tabular data table - Is price renderer enabled for cell");
            }

            return occupied;
        } else {
            return false;
        }
    }

    @Override
    public Contract getCell(int row, int column) {
        return null;
    }

    @Override
    public Font getFont() {
        // Always returns the default plain font, so the constructor's getFont and setFont apply
        // that font to both header and rows.
        return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Row height follows the font size via SwingUtils2.linearScale with 18.0 and 36.0.
        this.setRowHeight((int) SwingUtils2.linearScale(18.0, 36.0, font.getSize()));
    }

    public PriceTableModel getPriceModel() {
        return this.model;
    }
}
