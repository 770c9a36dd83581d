/*
 * Two-column table model over EmailSelectionDialog's recipients list: column 0 holds each
 * recipient's selected flag and column 1 its address. Each call reads owner.recipients directly,
 * so row count and values follow that list.
 */
package CVS.alarms;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.i18n.Messages;

import java.util.Objects;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class EmailTableModel
    extends BaseTableModel {
    DefaultTableColumnModel columnModel;
    final EmailSelectionDialog owner;

    public EmailTableModel(EmailSelectionDialog dialog) {
        Objects.requireNonNull(dialog);
        this.owner = dialog;
        String addressHeader = Messages.getMessage("General", "id_props_email_border");
        String sendHeader = Messages.getMessage("General", "Send");
        // The send column is pinned to its header's pixel width plus 25; a 30-pixel header gives a
        // fixed 55-pixel column.
        int sendWidth = dialog.fontMetrics.stringWidth(sendHeader) + 25;
        TableColumn sendColumn = new TableColumn(0);
        sendColumn.setHeaderValue(sendHeader);
        sendColumn.setMaxWidth(sendWidth);
        sendColumn.setMinWidth(sendWidth);
        sendColumn.setPreferredWidth(sendWidth);
        TableColumn addressColumn = new TableColumn(1);
        addressColumn.setHeaderValue(addressHeader);
        this.columnModel = new DefaultTableColumnModel();
        this.columnModel.addColumn(sendColumn);
        this.columnModel.addColumn(addressColumn);
        this.fireTableStructureChanged();
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Any column other than 0 or 1 yields null.
        return column == 0 ? Boolean.valueOf(((EmailRecipient) owner.recipients.get(row)).isSelected()) :
            column == 1 ? ((EmailRecipient) owner.recipients.
                         get(row)).getAddress() : null;
    }

    @Override
    public Class
    getColumnClass(int column) { return column == 0 ? Boolean.class : super.
            getColumnClass(column); }

    @Override
    public int
    getRowCount() { return owner.recipients.size(); }

    @Override
    public int
    getColumnCount() { return 2; }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Casts the value to Boolean and sets the selected flag of that row's recipient whatever
        // the column, then fires a whole-table data change. Column 1 is never editable, so edits
        // from the table reach here only through column 0.
        Boolean selected = (Boolean) value;
        ((EmailRecipient) this.owner.recipients.get(row)).setSelected(selected.
            booleanValue());
        this.fireTableDataChanged();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Address cells are read-only; other columns defer to BaseTableModel.
        return column == 1 ? false : super.isCellEditable(row, column);
    }
}
