/*
 * Renders the text columns, colouring each cell by its row's own selected flag from RowTableModel
 * rather than by the table's isSelected argument, so flagged rows stay highlighted. The table's
 * model must be a RowTableModel; otherwise the cast fails, is reported, and the component is
 * returned with its previous settings.
 */
package CVS.contract.lookup2;

import CVS.ComponentsV2.ThemeColors;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class SelectedRowRenderer extends DefaultTableCellRenderer
{
  public SelectedRowRenderer()
  {
    // Makes the renderer paint the background colour chosen for each cell.
    setOpaque(true);
  }
  
  public void reset()
  {}

  public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
  {
    try
    {
      boolean selected=false;
      RowTableModel m=(RowTableModel)table.getModel();
      RowData row_item=m.getRow(row);
      if (row_item!=null)
        selected=row_item.isSelected();
      if (selected)
      {
        setBackground(ThemeColors.SELECTION_BG);
        setForeground(ThemeColors.TEXT_COLOR);
      }
      else
      {
        setBackground(Color.WHITE);
        setForeground(Color.BLACK);
      }
      // A null value shows as empty text.
      String s=(value==null)?"":value.toString();
      setText(s);
      setFont(table.getFont());
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass(),"Contract Lookup - Strategies Selector - default cell renderer");
    }
    return this;
  }

}
