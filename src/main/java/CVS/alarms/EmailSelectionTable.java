package CVS.alarms;

import CVS.i18n.Messages;

import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Flags if an email address will be an additional recipient or not 
 *
 * @see {@link JTable}
 */
class EmailSelectionTable extends JTable
{
   final EmailSelectionDialog dialog;

   public boolean isCellEditable(int row, int column)
   {
      // Column 1 holds the addresses and is never editable; other columns defer to the base table.
      if (column == 1)   // email column 
         return false;
      return super.isCellEditable(row,  column);
   }
   
   public EmailSelectionTable(EmailSelectionDialog dialog, EmailTableModel model)
   {
      super(model);
      Objects.requireNonNull(dialog);
      
      this.dialog = dialog;
      // Whole rows are never selected.
      this.setRowSelectionAllowed(false);
      // Row height is the font height plus 3 pixels.
      setRowHeight(dialog.fontMetrics.getHeight()+3);
   }
   /**
    * The method that renders the column names.
    */
   @Override public String getColumnName(int column)
   {
      if (column == 0)
              return Messages.getMessage("General", "Send");
      if (column == 1)
         return Messages.getMessage("General", "id_props_email_border");
      return null;
   }
   /**
    * Uses the check box renderer for the send column.
    * @param row  The row position of the table cell.
    * @param column  The column position of the table cell.
    */
   @Override public TableCellRenderer getCellRenderer(int row, int column)
   {
      // Column 0 uses the dialog's shared check box renderer, which is assigned only after this
      // table is built.
      if (column == 0)
         return dialog.checkBoxRenderer;
      return super.getCellRenderer(row, column);
   }
}
