/*
 * A radio button that serves as its own table cell editor for boolean cells.
 * getTableCellEditorComponent loads the cell value into the button and returns it. A click changes
 * its item state, and the RadioItemListener registered in the constructor turns that change into
 * fireEditingStopped. Each registered CellEditorListener is then told and can read the new state
 * through getCellEditorValue. detach removes that item listener and releases the editor listener
 * list.
 */
package CVS.contract.lookup2;

import CVS.ComponentsV2.ThemeColors;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

class RadioCellEditor extends JRadioButton implements TableCellEditor
{
  private RadioItemListener listener;
  private ObjectList        listeners;
  
  public RadioCellEditor()
  {
    listeners=new ObjectList(1);
    listener=new RadioItemListener(this);
    addItemListener(listener);
  }
  
  public void detach() 
  {
    removeItemListener(listener);
    listeners.release();
  }
  
  public Component getTableCellEditorComponent
       ( JTable table,       // table
         Object value,       // value to assign to cell
         boolean isSelected, // true if cell is selected
         int row,            // row of cell
         int column          // column of cell
         )
  {
    // Identity test: only the Boolean.TRUE constant shows as selected on the selection background;
    // null, Boolean.FALSE or any other object shows unselected on white.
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
  
  public Object getCellEditorValue()
  {
    // Always one of the two Boolean constants, matching the identity tests against Boolean.TRUE
    // made in this package.
    return isSelected()?Boolean.TRUE:Boolean.FALSE;
  }

  public boolean isCellEditable(EventObject event)
  {
    return true;
  }
  
  public boolean shouldSelectCell(EventObject event)
  {
    // False asks the table not to change its row selection when an edit starts on this cell.
    return false;
  }
  
  public boolean stopCellEditing()
  {
    return true;
  }
  
  public void cancelCellEditing()
  {}
  
  public void addCellEditorListener(CellEditorListener listener)
  {
    listeners.add(listener);
  }
  
  public void removeCellEditorListener(CellEditorListener listener)
  {
    listeners.removeIdentity(listener);
  }
  
  final void fireEditingStopped()
  {
    try
    {
      ChangeEvent event=new ChangeEvent(this);
      // A listener that throws is reported and ends the loop, so listeners after it are not told
      // of this change.
      for(int k=0;k<listeners.size();k++)
      {
        CellEditorListener listener=(CellEditorListener)listeners.get(k);
        listener.editingStopped(event);
      }
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass(),"Contract Lookup - Strategies Selection - radio cell notifications");
    }
  }
  
}
