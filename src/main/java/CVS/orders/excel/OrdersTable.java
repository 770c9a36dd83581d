/*
 * Table for the export dialog that renders column 0 normally and hands every other column to the
 * dialog's tableModel object, which must therefore also be a TableCellRenderer.
 */
package CVS.orders.excel;

import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import CVS.ComponentsV2.model.TableModelBase;

class OrdersTable extends JTable {
   final OrderExportDialog owner;

   public OrdersTable(final OrderExportDialog theOwner, final TableModelBase dm) {
      super(dm);
      owner = Objects.requireNonNull(theOwner);
   }

   @Override
   public TableCellRenderer getCellRenderer(final int row, final int column) {
      if (column != 0) {
         return owner.tableModel;
      }
      return super.getCellRenderer(row, column);
   }
}
