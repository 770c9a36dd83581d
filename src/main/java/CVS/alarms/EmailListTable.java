/*
 * Read-only, single-column table that shows the panel's email addresses from the panel's table
 * model, sorted on its first column and sized from the panel's font.
 */
package CVS.alarms;

import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

/**
 * The table that lists the email addresses.
 */
class EmailListTable extends JTable
{
   final EmailPanel panel;

   public EmailListTable(EmailPanel panel)
   {
      super(panel.tableModel);

      Objects.requireNonNull(panel);
      
      this.panel = panel;

      this.setRowSorter(new TableRowSorter<>(panel.tableModel));
      // An unsorted column becomes ascending on its first toggle, so the list starts sorted
      // ascending.
      this.getRowSorter().toggleSortOrder(0);

      this.setFont(panel.font);
      // The row height is the font height plus 3 pixels, so a height of 16 gives 19.
      this.setRowHeight(panel.fontMetrics.getHeight() + 3);
      
      this.getTableHeader().setFont(panel.font);
      
   }
   /**
    * Return the default renderer.
    */
   @Override
   public TableCellRenderer getCellRenderer(int row, int col)
   {
      return super.getCellRenderer(row, col);
   }
   /**
    * The method that renders the column names.
    */
   @Override
   public String getColumnName(int column)
   {
      if (column == 0)
      {
         return "Send";
      }
      return null;
   }
   @Override
   public boolean isCellEditable(int row, int column)
   {
      // No cell is editable, so addresses change only through the add, import and remove actions.
      return false;
   }
}
