/*
 * Supplies hit history cells by reading HitDescriptor rows directly from the owning dialog's
 * hitHistory list and choosing the field by column title. The constructor builds both a list of
 * HitHistoryColumn entries and a matching Swing column model, which the dialog installs on the
 * table. Only the Hit Timestamp column accepts written values.
 */
package CVS.conditionalorders;

import CVS.ComponentsV2.model.TableModelBase;
import CVS.GeneralSettings;
import CVS.chart.ContractResolver;
import CVS.contract.Contract;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.util.DateTime;

import java.util.Objects;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class HitHistoryTableModel extends TableModelBase {

    /**
     * Position in this vector is the model column index, and each entry's title decides which
     * field getValueAt returns.
     */
    private Vector columns;
    private DefaultTableColumnModel columnModel;
    final HitHistoryDialog owner;

    public HitHistoryTableModel(HitHistoryDialog owner) {
        columns = new Vector();
        columnModel = new DefaultTableColumnModel();
        this.owner = Objects.requireNonNull(owner);
        buildColumns();
    }

    /**
     * Afterwards getColumnCount returns 0 and getColumnModel returns null.
     */
    public void clear() {
        if (columns != null) {
            columns.removeAllElements();
            columns = null;
        }

        columnModel = null;
    }

    private void buildColumns() {
        TableColumn column;
        HitHistoryColumn cc;

        // Seven columns in display order; each number is a preferred width in pixels.
        columns.addElement(new HitHistoryColumn(owner, "ID", 55));
        columns.addElement(new HitHistoryColumn(owner, "Chart Description", 150));
        columns.addElement(new HitHistoryColumn(owner, "Order Definition", 230));
        columns.addElement(new HitHistoryColumn(owner, "Condition", 170));
        columns.addElement(new HitHistoryColumn(owner, "Account", 120));
        columns.addElement(new HitHistoryColumn(owner, "Hit Timestamp", 200));
        columns.addElement(new HitHistoryColumn(owner, "Order #", 100));

        // The column model is emptied first, so columns are not duplicated if this ever runs
        // again.
        while (columnModel.getColumnCount() > 0) {
            columnModel.removeColumn(columnModel.getColumn(0));
        }

        for (int i = 0; i < columns.size(); i++) {

            // TableColumn(i) ties the header to model column i, so the title, width and data stay
            // aligned.
            column = new TableColumn(i);
            cc = (HitHistoryColumn) columns.elementAt(i);
            column.setHeaderValue(cc.getTitle());
            column.setPreferredWidth(cc.getWidth());

            columnModel.addColumn(column);
        }

        fireTableStructureChanged();
    }

    public DefaultTableColumnModel getColumnModel() {
        return columnModel;
    }

    @Override
    public int getRowCount() {
        // One row per hit in the owner's list.
        return owner.hitHistory.size();
    }

    @Override
    public int getColumnCount() {
        return columns == null ? 0 : columns.size();
    }

    @Override
    public String getColumnName(int column) {
        return columns.elementAt(column).toString();
    }

    @Override
    public void setValueAt(Object o, int row, int count) {
         // Only Hit Timestamp accepts a value, and that value must be a Long. The matching hit is
         // updated and just that cell is refreshed; values for other columns are ignored.
         if (getColumnName(count).equals("Hit Timestamp")) {
                HitDescriptor hd =
                    (HitDescriptor) owner.hitHistory.get(row);
                if (hd == null) return;
                hd.setHitTimestamp(((Long) o).longValue());
                fireTableCellUpdated(row, count);
            }

    }
    public Object getValueAt(int row, int column) {

        // Rows or columns past the end yield null rather than an exception.
        if (row >= owner.hitHistory.size() || column >= columns.size()) return null;

        String columnName = getColumnName(column);

        if (columnName.equals("Chart Description")) {
            return ((HitDescriptor) owner.hitHistory.get(row)).getChartDescription();
        } else if (columnName.equals("Order Definition")) {
            return ((HitDescriptor) owner.hitHistory.get(row)).getOrderDefinition();
        } else if (columnName.equals("Condition")) {
            return ((HitDescriptor) owner.hitHistory.get(row)).getCondition().toString();
        } else if (columnName.equals("Account")) {
            return ((HitDescriptor) owner.hitHistory.get(row)).getAccount().getDescription() +
                   " - " +
                   ((HitDescriptor) owner.hitHistory.get(row)).getAccount().getAccount();
        } else if (columnName.equals("Hit Timestamp")) {
            long ts =
                    ((HitDescriptor) owner.hitHistory.get(row)).getHitTimestamp();
            // A timestamp of 0 or less, such as one that could not be parsed from XML, falls
            // through to null and shows as an empty cell. Otherwise the time is shifted by
            // TimeOffsets for any timestamp basis other than EXCHANGE, using the contract found
            // from the chart description.
            if (ts > 0L) {
                String chartDescription = ((HitDescriptor) owner.hitHistory.get(row)).getChartDescription();
                Contract contract = ContractResolver.getInstance().getContractFromSymbol(chartDescription);
                TimeBasis mode = GeneralSettings.getInstance().getTimestampMode();
                if (mode != TimeBasis.EXCHANGE) {
                    ts = TimeOffsets.applyBasisOffset(ts, mode, contract);
                }
                return new DateTime(ts).toString();
            }
        } else if (columnName.equals("Order #")) {
            // A null order number means no number was set or found for the hit, so the cell shows
            // Canceled.
            String orderNumber = ((HitDescriptor) owner.hitHistory.get(row)).getOrderNumber();
            if (orderNumber == null)
                return "Canceled";
            else
                return orderNumber;
        } else if (columnName.equals("ID")) {
            return ((HitDescriptor)owner.hitHistory.get(row)).getConditionalOrderId();
        }
        return null;
    }

}
