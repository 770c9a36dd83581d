/*
 * Table model for previewing rows before export: each row is a copy of the given row list with a
 * selection flag prepended, and the columns are a localized Selected column followed by the given
 * headers. Only the selection column is editable, and every write refreshes the whole table.
 */
package CVS.orders.excel;

import CVS.ComponentsV2.model.TableModelBase;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class PreviewTableModel extends TableModelBase {

   private final ArrayList columnNames;
   private final ArrayList rows;

   /**
    * selectedItems needs one flag per row, matched by position; rows [A,1] and [B,2] with flags
    * true and false become [true,A,1] and [false,B,2].
    */
   public PreviewTableModel(final Collection headers, final ArrayList rowData, final ArrayList selectedItems) {
      rows = new ArrayList();
      int index = 0;
      for (Iterator iter = rowData.iterator(); iter.hasNext();) {
         ArrayList rowList = (ArrayList) iter.next();
         ArrayList rowWithExtra = new ArrayList();
         rowWithExtra.add(selectedItems.get(index++));
         rowWithExtra.addAll(rowList);
         rows.add(rowWithExtra);
      }
      columnNames = new ArrayList();
      columnNames.add(Messages.getMessage("OrderEntry", "Selected"));
      columnNames.addAll(headers);
   }

   @Override
   public int getRowCount() {
      return rows.size();
   }

   @Override
   public int getColumnCount() {
      return columnNames.size();
   }

   @Override
   public String getColumnName(final int column) {
      return (String) columnNames.get(column);
   }

   /**
    * Out-of-range indexes are reported and give null rather than an exception.
    */
   @Override
   public Object getValueAt(final int rowIndex, final int columnIndex) {
      try {
         ArrayList row = (ArrayList) rows.get(rowIndex);
         return row.get(columnIndex);
      }
      catch (Throwable e) {
         ErrorReporter.report(e, getClass(), "");
      }

      return null;
   }

   @Override
   public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
      if (columnIndex == 0) {
         ArrayList data = (ArrayList) rows.get(rowIndex);
         data.set(columnIndex, value);
      }
      // Fires a full data change even for writes to other columns, which are otherwise ignored.
      fireTableDataChanged();
   }

   @Override
   public Class getColumnClass(final int columnIndex) {
      try {
         // With no rows the lookup of row 0 fails, is reported, and the column falls back to
         // Object.
         Object v = getValueAt(0, columnIndex);
         return v != null ? v.getClass() : Object.class;
      }
      catch (Throwable t) {
         ErrorReporter.report(t, getClass());
         return String.class;
      }
   }

   @Override
   public boolean isCellEditable(final int rowIndex, final int columnIndex) {
      return columnIndex == 0;
   }
}
