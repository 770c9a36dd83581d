/*
 * Holds one table row: a strategy plus its own selected flag, which starts false and is kept apart
 * from the table's selection model. getValue turns a column identifier into that row's cell value.
 */
package CVS.contract.lookup2;

import CVS.contract.QuoteFormatter;
import CVS.contract.Strategy;
import CVS.util.ErrorReporter;

class RowData
{
  private Strategy   item;
  private boolean   selected;
 
  public RowData(Strategy strategy)
  {
    item=strategy;
    selected=false;
  }
  
  public Strategy getItem()
  {
    return item;
  }
  
  public boolean isSelected()
  {
    return selected;
  }
  
  public void setSelected(boolean selected)
  {
    this.selected=selected;
  }
  
  public Object getValue(String column)
  {
    Object value=null;
    try
    {
      if (item!=null)
      {
        // Identifiers are the ones defined in StrategyColumns. An unknown identifier or a null
        // strategy gives null, Selected gives one of the two Boolean constants, and a failure is
        // reported and also gives null.
        if (column=="Strategy")
          value=item.getName();
        else if (column=="Quoted Instrument")
          value=QuoteFormatter.strategyText(item);
        else if (column=="Selected")
          value=(selected?Boolean.TRUE:Boolean.FALSE);
      }
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass(),"Contract Lookup - Strategies Selector - get value in row data");
    }
    return value;
  }

}
