package CVS.alarms;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the send flag of a recipient as a check box.
 *
 * @see {@link JTable}
 * @see EmailSelectionTable
 */
class CheckBoxRenderer extends DefaultTableCellRenderer
{
   /**
    * This sets only how drawn check boxes look, because setEnabled is overridden to store just
    * this flag.
    */
   private boolean enabled = true;
   final EmailSelectionDialog dialog;

   @Override
   public void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }

   public CheckBoxRenderer(EmailSelectionDialog dialog)
   {
      super();
      Objects.requireNonNull(dialog);
      
      this.dialog = dialog;
      // dialog.table must already exist when this renderer is built.
      super.setBackground(dialog.table.getBackground());
      super.setHorizontalAlignment(SwingConstants.CENTER);

      // beware that the rendered object may not be the same object the DataModel returns
      // for a cell value
   }
   /**
    * Get the rendered component for the specified table entry. The renderer may not be the same
    * object as the row entry in the data model.
    * @param table       the table reference
    * @param object      table cell data object
    * @param isSelected  true if renderering has to be done for the cell selection.
    * @param hasFocus    true if the cell has to be highlighted.
    */
   @Override
   public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column)
   {
      super.setHorizontalAlignment(SwingConstants.CENTER);
      // A new check box is made for every painted cell.
      JCheckBox checkbox = new JCheckBox();
      checkbox.setHorizontalAlignment(SwingConstants.CENTER);
      checkbox.setEnabled(enabled);
      // Null or false draws unchecked, and a non-Boolean value throws ClassCastException.
      checkbox.setSelected(object != null && ((Boolean) object)  ? true : false);

      checkbox.setBackground(table.getBackground());
      // Selected cells take the table selection background.
      if (isSelected)
         checkbox.setBackground(table.getSelectionBackground());
      return checkbox;
   }
}
