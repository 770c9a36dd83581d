/*
 * Panel that lists strategies in a StrategyTable inside a scroll pane and tracks which ones are
 * chosen. The choice is held twice, as each RowData's selected flag and as the table's
 * ListSelectionModel, and the methods keep the two in step. setSelectedStrategies writes the flags
 * and then rebuilds the model's intervals from them. selectionChanged copies the model back into
 * the flags and tells the SelectionListeners. tableChanged re-applies the flags after a table
 * model event. One SelectionEventHandler listens to both the selection model and the row model,
 * and it is switched off while setSelectedStrategies runs.
 */
package CVS.contract.lookup2;

import CVS.ComponentsV2.DisposablePanel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;

import java.awt.BorderLayout;
import java.util.Iterator;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;

public class StrategiesSelector extends DisposablePanel
{
  private ObjectList     selection;

  private StrategyColumns columnModel;
  
  private RowTableModel   rowModel;
  
  private StrategyTable     table;
  private SelectionEventHandler eventHandler;
  /**
   * Reused by every getSelectedStrategies call, which clears and refills it.
   */
  private ObjectList selectedRows;
  
  public StrategiesSelector()
  {
    selection=new ObjectList(1);
    columnModel=new StrategyColumns();
    rowModel=new RowTableModel(columnModel);
    table=new StrategyTable(rowModel);
    eventHandler=new SelectionEventHandler(this);
    table.getSelectionModel().addListSelectionListener(eventHandler);
    rowModel.addTableModelListener(eventHandler);
    selectedRows=new ObjectList();
    layoutComponents();
  }

  @Override
  public void dispose()
  {
    if (canClose())
      return;
    // The handler is removed from both sources before the table and model are released.
    rowModel.removeTableModelListener(eventHandler);
    table.getSelectionModel().removeListSelectionListener(eventHandler);
    eventHandler=null;
    selectedRows.release();
    table.dispose();
    rowModel.release();
    columnModel.initialize();
    selection.release();
    super.dispose();
  }
  
  private void layoutComponents()
  {
    JScrollPane pane=new JScrollPane(table,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    setLayout(new BorderLayout());
    add(pane,BorderLayout.CENTER);
  }

  public void addSelectionListener(SelectionListener listener)
  {
    selection.add(listener);
  }
  
  public void removeSelectionListener(SelectionListener listener)
  {
    selection.removeIdentity(listener);
  }
  
  private void notifyListeners()
  {
    try
    {
      for(int k=0;k<selection.size();k++)
      {
        SelectionListener listener=(SelectionListener)selection.get(k);
        listener.changed();
      }
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass(),"Contract Lookup - Strategies Selector - notify listeners");
    }
  }
  
  public void setStrategies(ObjectListView strategies)
  {
    try
    {
      // New rows all start unselected; sorting with RowComparator puts them in contract order
      // before the model receives them.
      ObjectList rows=new ObjectList(strategies.size());
      Iterator<Strategy> itor = strategies.iterator();
      while(itor.hasNext())
      {
        Strategy strategy=itor.next();
        RowData row=new RowData(strategy);
        rows.add(row);
      }
      ObjectComparator comparator=new RowComparator();
      Sorter.sort(rows,comparator);
      // setRows has already added the rows into the model's own list before this temporary list is
      // released. A null strategies argument throws on size(); that is reported and the table is
      // left as it was.
      rowModel.setRows(rows.getView());
      rows.release();
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass(),"Contract Lookup - Strategies Selector - populate");
    }
  }
  
  public void setSelectedStrategies(ObjectListView strategies)
  {
    // The catch below takes every Throwable, so enableEvents is still reached after a reported
    // failure.
    eventHandler.disableEvents();
    try
    {
      ListSelectionModel model=table.getSelectionModel();
      // The selection model and every row flag are cleared first, so a null or empty argument
      // leaves nothing selected.
      model.clearSelection();
      int k;
      
      // clear all selections
      for(k=0;k<rowModel.getRowCount();k++)
      {
        RowData row=rowModel.getRow(k);
        if (row!=null)
          row.setSelected(false);
      }
      
      if ((strategies!=null) && (strategies.size()>0))
      {
        ContractFactory factory=ContractFactory.getInstance();
        Iterator<Contract> itor = strategies.iterator();
        while(itor.hasNext())
        {
          Contract contract=itor.next();
          // Entries that the factory does not report as strategies, or that findRow matches to no
          // row, are skipped.
          if (!factory.isStrategy(contract))
            continue;
          Strategy strategy=factory.asStrategy(contract);
          RowData row=rowModel.findRow(strategy);
          if (row==null)
            continue;
          row.setSelected(true);
        }
        // Turns the flags into runs of adjacent rows from s to e, and each run becomes one
        // selection interval. Example with five rows where rows 1, 2 and 4 are flagged: row 3
        // closes the run [1,2]. The run [4,4] is still open when the loop ends, so the check after
        // the loop adds it.
        int s=-1;
        int e=-1;
        for(k=0;k<rowModel.getRowCount();k++)
        {
          RowData row=rowModel.getRow(k);
          if (row.isSelected())
          {
            e=k;
            if (s<0)
              s=k;
            continue;
          }
          if ((s<0)||(e<0))
            continue;
          model.addSelectionInterval(s,e);
          s=-1;
          e=-1;
        }
        if ((s>=0) && (e>=0))
        {
          model.addSelectionInterval(s,e);
          s=-1;
          e=-1;
        }
      }
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass(),"Contract Lookup - Strategies Selector - set selected");
    }
    eventHandler.enableEvents();
  }
  
  public ObjectListView getSelectedStrategies()
  {
    try
    {
      // Rows are walked in table order, so the result follows the sorted row order, not the order
      // of selection.
      synchronized(selectedRows)
      {
        selectedRows.clear();
        for(int k=0;k<rowModel.getRowCount();k++)
        {
          RowData row=rowModel.getRow(k);
          if (row.isSelected())
            selectedRows.add(row.getItem());
        }
      }
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass(),"Contract Lookup - Strategies Selector - get selected");
    }
    return selectedRows.getView();
  }
  
  final void selectionChanged(int start,int end)
  {
    try
    {
      // Rows start to end inclusive take their flag from the selection model. An invalid range
      // copies nothing, but listeners are still notified.
      if ((start>=0) && (end>=start))
      {
        ListSelectionModel model=table.getSelectionModel();
        for(int k=start;k<=end;k++)
        {
          RowData row=rowModel.getRow(k);
          if (row!=null)
            row.setSelected(model.isSelectedIndex(k));
        }
      }
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass(),"Contract Lookup - Strategies Selector - selection changed");
    }
    notifyListeners();
  }
  
  final void tableChanged(TableModelEvent event)
  {
    try
    {
      // Multiple mode: the current flags, including one just changed by an edit, are re-applied to
      // the selection model.
      if (table.isMultipleSelection())
      {
        ObjectListView rows=getSelectedStrategies();
        setSelectedStrategies(rows);
      }
      else
      {
        // Single mode: only the event's first row is kept, if its flag is set, and
        // setSelectedStrategies clears every other flag. For a whole-table event, such as the one
        // setRows sends, the first row is 0.
        ObjectList rows=new ObjectList(1);
        int row=event.getFirstRow();
        RowData data=rowModel.getRow(row);
        if ((data!=null) && (data.isSelected()))
          rows.add(data.getItem());
        setSelectedStrategies(rows.getView());
        rows.release();
      }
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass(),"Contract Lookup - Strategies Selector - table changed");
    }
  }
  
  public void enableMultipleSelection()
  {
    table.enableMultipleSelection();
  }
  
  public void disableMultipleSelection()
  {
    table.disableMultipleSelection();
  }
  
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    // Guards against a call that arrives before the constructor has assigned table.
    if (table!=null)
      table.setEnabled(enabled);
  }
  
  public void selectFirst()
  {
    try
    {
      if (rowModel.getRowCount()>0)
      {
        // Moves only the lead index to row 0 and focuses the table; with no rows, nothing happens.
        table.getSelectionModel().setLeadSelectionIndex(0);
        table.requestFocus();
      }
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass(),"Contract Lookup - Strategies Selector - select first and request focus");
    }
  }

}
