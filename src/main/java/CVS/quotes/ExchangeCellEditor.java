/*
 * A table cell editor that reuses one DataSourceComboBox. Before each edit it refills the box with
 * the edited cell's allowed values and then selects the cell's current value.
 */
package CVS.quotes;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

import CVS.collections.ObjectListView;

class ExchangeCellEditor extends DefaultCellEditor {

    final DataSourcePanel owner;

    public ExchangeCellEditor(DataSourcePanel owner) {
        super(new DataSourceComboBox(owner));
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /** Override DefaultCellEditor, just to make it knows about new cell-specific combobox */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The cast requires that this editor is installed only on a DataSourceTable.
        ObjectListView values = ((DataSourceTable) table).getCellValues(row, column);

        Component ret = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        DataSourceComboBox comboBox = (DataSourceComboBox) ret;
        comboBox.setContracts(values);

        // Selection is set after the refill, because setContracts empties and rebuilds the model.
        comboBox.setSelectedItem(value);
        return ret;
    }

}
