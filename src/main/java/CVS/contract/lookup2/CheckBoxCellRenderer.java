package CVS.contract.lookup2;

import CVS.ComponentsV2.ThemeColors;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Check box renderer for the "Selected" column in multiple selection mode.
 */
class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer
{
  public CheckBoxCellRenderer()
  {}
  
  public void reset()
  {}
        
  public Component getTableCellRendererComponent
       ( JTable table,          // table
         Object value,          // value to assign to cell
         boolean isSelected,    // true if cell is selected
         boolean hasFocus,      // true if cell has focus
         int row,               // row of cell
         int column             // column of cell
     )
  {
    // Only the canonical Boolean.TRUE shows as checked; any other value, including null, shows as
    // unchecked on white.
    if (value==Boolean.TRUE)
    {
      setSelected(true);
      setBackground(ThemeColors.SELECTION_BG);
    }
    else
    {
      setSelected(false);
      setBackground(Color.WHITE);
    }
    return this;
  }

}
