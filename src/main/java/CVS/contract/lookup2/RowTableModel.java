/*
 * Table model over a list of RowData. setRows replaces the rows, rebuilds a Strategy-to-row index
 * for findRow, and sends a whole-table event. getValueAt asks the row for the value of the
 * column's identifier. Only the Selected column is editable: setValueAt stores the new flag on the
 * row and sends a single-row event. Column count, names and identifiers come from the
 * StrategyColumns passed in, and TableModelListeners are kept in an ObjectList.
 */
package CVS.contract.lookup2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Strategy;
import CVS.util.ErrorReporter;

import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

class RowTableModel extends LifecycleObject implements TableModel
{
  private StrategyColumns     columns;
  private ObjectList        rows;
  /**
   * Keyed by Strategy through Hashtable's equals and hashCode, so findRow matches an equal
   * strategy, not only the same object.
   */
  private Hashtable         rowIndex;
  private ObjectList        listeners;
  
  public RowTableModel(StrategyColumns columns)
  {
    this.columns=columns;
    rows=new ObjectList();
    rowIndex=new Hashtable();
    listeners=new ObjectList(1);
  }
  
  @Override
  public void release()
  {
    // Repeat calls return early. After release, columns is null, so getColumnCount reports 0 and
    // getColumnName and getColumnId return null.
    if (isReleased2())
      return;
    listeners.release();
    rowIndex.clear();
    rows.release();
    columns=null;
    super.release();
  }
  
  public StrategyColumns getColumns()
  {
    return columns;
  }
  
  public Class getColumnClass(int columnIndex)
  {
    return columns==null?null:columns.getClass();
  }
  
  public int getColumnCount()
  {
    return columns==null?0:columns.getColumnCount();
  }
  
  public String getColumnName(int columnIndex)
  {
    TableColumn column=columns==null?null:columns.getColumn(columnIndex);
    // Header text, which is empty for the Selected column; getColumnId below gives the identifier,
    // which RowData.getValue and the Selected checks use.
    return (column!=null)?column.getHeaderValue().toString():null;
  }
  
  public String getColumnId(int column)
  {
    TableColumn col=columns==null?null:columns.getColumn(column);
    return (col!=null)?col.getIdentifier().toString():null;
  }
  
  public TableColumn getTableColumn(int column)
  {
    return columns.getColumn(column);
  }
  
  public int getRowCount()
  {
    return rows.size();
  }
  
  public RowData getRow(int index)
  {
    return (RowData)rows.get(index);
  }
  
  public RowData findRow(Strategy strategy)
  {
    return (RowData)rowIndex.get(strategy);
  }
  
  public void setRows(ObjectListView newRows)
  {
    try
    {
      synchronized(rows)
      {
        rows.clear();
        rows.addAll(newRows);
      }
      // The index is rebuilt after the rows are replaced. With two equal strategies the later row
      // wins. A row whose strategy is null makes Hashtable.put throw, which is reported, and then
      // no table event is sent.
      rowIndex.clear();
      Iterator<RowData> itor = rows.iterator();
      while(itor.hasNext())
      {
        RowData row=itor.next();
        rowIndex.put(row.getItem(),row);
      }
      fireTableChanged();
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass(),"Contract Lookup - Strategies Selector - set rows");
    }
  }
  
  public Object getValueAt(int rowIndex,int columnIndex)
  {
    Object v=null;
    try
    {
      RowData row=getRow(rowIndex);
      if (row!=null)
      {
        String colId=getColumnId(columnIndex);
        if (colId!=null)
          v=row.getValue(colId);
      }
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass(),"Contract Lookup - Strategies Selector - get value at: "+rowIndex+", "+columnIndex);
    }
    return v;
  }
  
  public void setValueAt(Object aValue,int rowIndex,int columnIndex)
  {
    Object colId=getColumnId(columnIndex);
    if (colId=="Selected")
    {
      RowData row=getRow(rowIndex);
      if (row!=null)
      {
        // Only the Boolean.TRUE constant selects; any other value, including null, clears the
        // flag. Example: Boolean.TRUE from the check box editor on row 2 sets row 2's flag and
        // sends an update event for row 2.
        row.setSelected(aValue==Boolean.TRUE);
        fireRowChanged(rowIndex);
      }
    }
  }
  
  public boolean isCellEditable(int rowIndex,int columnIndex)
  {
    Object colId=getColumnId(columnIndex);
    return colId=="Selected";
  }
  
  public void addTableModelListener(TableModelListener listener)
  {
    listeners.add(listener);
  }
  
  public void removeTableModelListener(TableModelListener listener)
  {
    listeners.removeIdentity(listener);
  }
  
  protected void fireTableChanged()
  {
    try
    {
      TableModelEvent event=new TableModelEvent(this);
      // A listener that throws is reported and ends the loop, so listeners registered after it
      // miss this event.
      for(int k=0;k<listeners.size();k++)
      {
        TableModelListener listener=(TableModelListener)listeners.get(k);
        listener.tableChanged(event);
      }
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass(),"Contract Lookup - Strategies Selector - notify listeners");
    }
  }

  protected void fireRowChanged(int row)
  {
    try
    {
      // This event marks just one row as updated across all columns, while fireTableChanged's
      // event covers every row.
      TableModelEvent event=new TableModelEvent(this,row);
      for(int k=0;k<listeners.size();k++)
      {
        TableModelListener listener=(TableModelListener)listeners.get(k);
        listener.tableChanged(event);
      }
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass(),"Contract Lookup - Strategies Selector - notify listeners");
    }
  }

}
