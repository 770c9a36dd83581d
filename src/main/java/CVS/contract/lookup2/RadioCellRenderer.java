package CVS.contract.lookup2;

import CVS.ComponentsV2.ThemeColors;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Radio button renderer for the "Selected" column in single selection mode.
 */
class RadioCellRenderer extends JRadioButton implements TableCellRenderer
{
  public RadioCellRenderer()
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
    // Only the canonical Boolean.TRUE shows as selected; any other value, including null, shows as
    // unselected on white.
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
