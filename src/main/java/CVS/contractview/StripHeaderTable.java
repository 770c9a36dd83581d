/*
 * Table that renders the one-row header model with a single ColumnCellRenderer for every cell, and
 * disposes that renderer with itself.
 */
package CVS.contractview;

import java.util.Objects;

import javax.swing.table.TableCellRenderer;

class StripHeaderTable extends CustomTable {
    final StripScrollPane owner;
    private ColumnCellRenderer renderer;

    public StripHeaderTable(StripScrollPane owner, StripHeaderModel stripHeaderModel, LookSettings settings) {
        super(stripHeaderModel, settings);
        this.owner = Objects.requireNonNull(owner);
        // share the column model of the table below
        setColumnModel(stripHeaderModel.getTable().getColumnModel());
        renderer = new ColumnCellRenderer(settings);
    }

    @Override
    public void dispose() {
        if (isDisposed()) {
            return;
        }
        renderer.dispose();
        super.dispose();
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        return renderer;
    }
}
