/*
 * Builds the four-column header for the duplicates table. Each column's model index is its
 * position in columnNames, and DuplicatesTableModel uses the same list to pick cell values.
 */
package CVS.translation.dialogs;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class DuplicatesColumnModel extends DefaultTableColumnModel {
   public static final List columnNames = Arrays.asList("Category", "Id", "Old Translation", "New Translation");

   public DuplicatesColumnModel() {
      for (int i = 0; i < columnNames.size(); i++) {
         TableColumn column = new TableColumn(i);
         column.setHeaderValue(columnNames.get(i));
         this.addColumn(column);
      }
   }
}
