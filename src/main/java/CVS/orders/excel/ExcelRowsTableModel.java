/*
 * Table model that shows the data rows of a loaded Excel sheet, with a leading Selected checkbox
 * column followed by only those header columns the owning panel lists as required. Column 0 reads
 * and writes the selection of the matching SelectableItem in the owner's orders list, keeping the
 * owner's selected count and count label in step. The other columns map a visible column name back
 * to its sheet position through a private header copy and return the POI cell. setSource must
 * install a sheet, header and row list before any row is shown.
 */
package CVS.orders.excel;

import CVS.ComponentsV2.model.TableModelBase;
import CVS.collections.ObjectList;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.TableColumn2;
import CVS.util.ErrorReporter;

import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

class ExcelRowsTableModel extends TableModelBase {
   /**
    * Index 0 is always "Selected"; the rest are header strings in sheet order, or required
    * accounts in the owner's account order when there is no header.
    */
   private String[] columnNames;
   /**
    * Sheet rows in display order; column 0 reads owner.orders at the same index, so both lists
    * must be in the same order.
    */
   private Vector rows;
   private Sheet sheet;
   private ExcelHeader header;
   final PlaceOrdersFromExcelPanel owner;

   public ExcelRowsTableModel(final PlaceOrdersFromExcelPanel theOwner) {
      owner = Objects.requireNonNull(theOwner);
      // Builds the default column list at once so the table has columns before any sheet is
      // loaded.
      rebuildColumns();
   }

   public void releaseHeader() {
      if (header != null) {
         header.release();
      }
   }

   /**
    * Recomputes columnNames from the current header only; it fires no table events itself, so
    * callers must do that.
    */
   private void rebuildColumns() {
      try {
         ObjectList columns;

         if (header == null || header.getSize() == 0) {
            // without a header use the default column list, keeping only the
            // required columns
            columns = new ObjectList(owner.accounts.size() + 1);
            columns.add("Selected");
            for (Iterator iter = owner.accounts.iterator(); iter.hasNext();) {
               String account = (String) iter.next();
               if (owner.requiredColumns.contains(account)) {
                  columns.add(account);
               }
            }
         }
         else {
            // retrieve order columns from the Excel header
            columns = new ObjectList(header.getSize() + 1);
            columns.add("Selected");
            for (int i = 0; i < header.getSize(); i++) {
               TableColumn2 c = header.getColumn(i);

               if (c != null) {
                  // A sheet whose matched columns have headers Account, Symbol and Notes, with
                  // only Account and Symbol required, gives Selected, Account, Symbol.
                  if (owner.requiredColumns.contains(c.getHeader())) {
                     columns.add(c.getHeader());
                  }
               }
            }
         }

         // create column names array
         columnNames = new String[columns.size()];
         for (int i = 0; i < columns.size(); i++) {
            columnNames[i] = (String) columns.get(i);
         }

         // The temporary list is released once its strings are copied into the array.
         columns.release();
      }
      catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "OPM - rebuild columns in the place orders from excel dialog");
      }
   }

   @Override
   public int getRowCount() {
      // Zero until setSource supplies a non-null sheet.
      return (sheet == null ? 0 : rows.size());
   }

   @Override
   public int getColumnCount() {
      return columnNames.length;
   }

   @Override
   public String getColumnName(final int columnIndex) {
      return columnNames[columnIndex];
   }

   @Override
   public Object getValueAt(final int rowIndex, final int columnIndex) {
      if (sheet == null || rows == null) {
         return null;
      }

      try {
         // Column 0 ignores the sheet and reports the selection of the order at the same row
         // index; a null item shows as unchecked.
         if (columnIndex == 0) {
            SelectableItem data = (SelectableItem) owner.orders.get(rowIndex);
            return (data != null && data.isSelected() ? Boolean.TRUE : Boolean.FALSE);
         }

         // Maps the visible column back to its sheet position by header name; an unmatched name
         // leaves the cell null.
         int index = headerIndexOf(columnIndex);
         if (index < 0) {
            return null;
         }

         // A missing cell is null: other columns then return null, while the quantity column falls
         // into the catch and shows an empty string.
         Cell cell = ((Row) rows.get(rowIndex)).getCell(index);
         // Numeric quantities are cast to int for display, so 150.0 shows as "150" and 2.7 as "2".
         if (getColumnName(columnIndex).equals(OrderColumn.QUANTITY.getHeader()) && cell.getCellType() == CellType.NUMERIC) {
            return String.valueOf((int) cell.getNumericCellValue());
         }

         return cell;
      }
      catch (Throwable t) {}

      // Any lookup or conversion failure is swallowed and shown as an empty string.
      return "";
   }

   @Override
   public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
      if (columnIndex == 0) {
         SelectableItem data = (SelectableItem) owner.orders.get(rowIndex);
         if (data != null) {
            // The count moves by one per write rather than being recomputed, so checking a row
            // turns 3 / 10 into 4 / 10.
            data.setSelected(value.equals(Boolean.TRUE));

            if (value.equals(Boolean.TRUE)) {
               owner.importedCount++;
            }
            else {
               owner.importedCount--;
            }
            owner.countLabel.setText(owner.importedCount + " / " + owner.totalCount);
         }
      }
   }

   @Override
   public Class getColumnClass(final int columnIndex) {
      try {
         // The class comes from row 0, so column 0 yields Boolean and gets a checkbox; other
         // columns get the first row's cell class, or Object when it is null.
         Object v = getValueAt(0, columnIndex);
         return (v != null ? v.getClass() : Object.class);
      }
      catch (Throwable t) {
         ErrorReporter.report(t, getClass());
         return String.class;
      }
   }

   @Override
   public boolean isCellEditable(final int rowIndex, final int columnIndex) {
      return (columnIndex == 0);
   }

   public void setSource(final Sheet sheet, final ExcelHeader header, final Vector rows) {
      this.sheet = sheet;
      this.rows = rows;

      if (this.header != null) {
         this.header.release();
      }

      // A private copy, so the caller may release its own header without emptying this model's
      // column slots.
      this.header = new ExcelHeader(header);

      rebuildColumns();

      // Structure change is fired first so the table rebuilds its columns for the new names before
      // the rows are redrawn.
      fireTableStructureChanged();
      fireTableDataChanged();
   }

   /**
    * Only reached after setSource, which always installs a header copy, so header is non-null
    * here.
    */
   private int headerIndexOf(final int columnIndex) {
      String columnName = columnNames[columnIndex];

      return header.indexOfName(columnName);
   }
}
