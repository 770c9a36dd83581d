/*
 * One-row, center-aligned table model holding the column names of the table it was built from,
 * which StripHeaderTable shows as its header row. The names are copied once, here.
 */
package CVS.contractview;

import java.util.Objects;

class StripHeaderModel extends AlignedTableModel {
    final StripScrollPane owner;
    private CustomTable table;

    public StripHeaderModel(StripScrollPane owner, CustomTable tbl) {
        this.owner = Objects.requireNonNull(owner);
        table = tbl;
        setRowCount(1);
        setColumnCount(tbl.getColumnCount());
        for (int c = 0; c < tbl.getColumnCount(); c++) {
            setValueAt(tbl.getColumnName(c), 0, c);
        }
    }

    @Override
    public void markDirty() {
        if (owner.canClose()) {
            return;
        }
        // Drops the table reference; StripHeaderTable reads it only in its constructor.
        table = null;
        super.markDirty();
    }

    public CustomTable getTable() {
        return table;
    }

    @Override
    public CellAlignment getCellAlignment(int row, int column) {
        return CellAlignment.CENTER;
    }
}
