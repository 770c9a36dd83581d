/*
 * Maps the first row of an Excel sheet to known table columns, so later code can find which sheet
 * column holds a given order field. The sheet constructor reads each header cell's text, matches
 * it first against each known column's header and then against its English localized label, and
 * stores the match, or null, at the cell's position. A copy constructor gives each table model its
 * own array, and release clears it. Lookups by header name or by OrderColumn return the first
 * matching position, or -1.
 */
package CVS.orders.excel;

import CVS.Language;
import CVS.LifecycleObject;
import CVS.i18n.Messages;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.TableColumn2;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.util.ErrorReporter;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

class ExcelHeader extends LifecycleObject {
   /**
    * Indexed by sheet column position; a slot is null where the header cell was blank or matched
    * no known column, and the array itself stays null when the sheet or its first row is missing.
    */
   private TableColumn2[] columns;

   public ExcelHeader(final Sheet sheet) {
      if (sheet == null) {
         return;
      }

      // Supplies the list of all known columns; it is released in the finally block whether or not
      // parsing succeeds.
      OrdersAndPositionsMonitorSettings settings = new OrdersAndPositionsMonitorSettings();
      try {
         Row header = sheet.getRow(0);
         if (header == null) {
            return;
         }

         // getLastCellNum is one past the last cell index, so a header with cells in A to D gives
         // width 4 and slots 0 to 3.
         short width = header.getLastCellNum();
         columns = new TableColumn2[width];
         Vector all = settings.getAllColumns();
         for (int i = 0; i < width; i++) {
            // Missing cells come back as blank cells rather than null; header cells are expected
            // to hold text, since a numeric cell makes getStringCellValue throw and leaves the
            // remaining slots null.
            Cell cell = header.getCell(i, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
            String name = cell.getStringCellValue();
            if (name == null || name.trim().isEmpty()) {
               continue;
            }

            // An exact, case-sensitive match on the column header is tried first; the English
            // label from the TableHeaders messages is used only when none matches.
            TableColumn2 column = findByHeaderName(all, name);

            if (column == null) {
               column = findByLocalizedName(all, name);
            }

            columns[i] = column;
         }
      }
      catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "OPM - parse the header of an Excel file");
      }
      finally {
         settings.release();
      }
   }

   /**
    * Linear scan returning the first column whose header equals the name exactly, or null.
    */
   private TableColumn2 findByHeaderName(final Vector all, final String name) {
      for (Iterator iter = all.iterator(); iter.hasNext();) {
         TableColumn2 column = (TableColumn2) iter.next();
         if (column.getHeader().equals(name)) {
            return column;
         }
      }

      return null;
   }

   /**
    * Looks up each column's label in the English TableHeaders messages and returns the first
    * column whose text equals the name, so sheets headed with English labels still match.
    */
   private TableColumn2 findByLocalizedName(final Vector all, final String name) {
      for (Iterator iter = all.iterator(); iter.hasNext();) {
         TableColumn2 column = (TableColumn2) iter.next();
         String localized = Messages.getMessage(Language.LANGUAGE_EN, "TableHeaders", column.getLabel());
         if (localized != null && localized.equals(name)) {
            return column;
         }
      }

      return null;
   }

   /**
    * A null source gives an empty array; otherwise the slots are copied into a new array, so
    * releasing one header does not clear the other's slots.
    */
   public ExcelHeader(final ExcelHeader source) {
      try {
         if (source == null) {
            columns = new TableColumn2[0];
            return;
         }

         columns = new TableColumn2[source.columns.length];
         System.arraycopy(source.columns, 0, columns, 0, source.columns.length);
      }
      catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "OPM - clone the header of a .xls file");
      }
   }

   @Override
   public void release() {
      if (isReleased2()) {
         return;
      }

      // Clears the references but keeps the array length, so getSize still reports the old width
      // after release.
      if (columns != null) {
         Arrays.fill(columns, null);
      }

      super.release();
   }

   /**
    * Returns the first non-null slot whose column header equals the name; -1 when none matches, or
    * when the array was never built and the resulting error is reported.
    */
   public int indexOfName(final String name) {
      int result = -1;
      try {
         for (int i = 0; i < columns.length; i++) {
            TableColumn2 header = columns[i];
            if (header == null) {
               continue;
            }

            if (header.getHeader().equals(name)) {
               return i;
            }
         }
      }
      catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "OPM - get the column index in the Excel header by name");
      }

      return result;
   }

   /**
    * Same scan as indexOfName but compares the OrderColumn by identity; if slot 2 holds the column
    * whose getColumn() is the given field, the result is 2.
    */
   public int indexOfField(final OrderColumn column) {
      int result = -1;
      try {
         for (int i = 0; i < columns.length; i++) {
            TableColumn2 header = columns[i];
            if (header == null) {
               continue;
            }

            if (header.getColumn() == column) {
               return i;
            }
         }
      }
      catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "OPM - get the column index in the Excel header by Filed");
      }

      return result;
   }

   public int getSize() {
      return (columns == null ? 0 : columns.length);
   }

   /**
    * Negative or out-of-range indexes give null instead of throwing, the same as an unmatched
    * slot.
    */
   public TableColumn2 getColumn(final int index) {
      return (columns == null || index < 0 || index >= columns.length ? null : columns[index]);
   }
}
