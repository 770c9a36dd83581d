/*
 * Sets up the filter manager behind the RFQ table. It registers each filterable attribute with its
 * value type and plugs in a QuoteValueProvider that reads those attributes from each row. A reset
 * of the filters refreshes the owning table model, and getData returns the current filters as a
 * condition object. The date formatter and lock are shared with the value provider, which holds
 * the lock while formatting timestamps.
 */
package CVS.rfq;

import CVS.util.DateTime;
import CVS.util.ObjectFilter;
import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterApplyListener;
import CVS.util.filter.manager.expression.ValueType;

public class QuoteTableController implements FilterApplyListener
{
  /**
   * Read by the value provider for the time basis and the price source.
   */
  RfqTableModel owner;
  private FilterManager table;
  /**
   * One formatter reused for every date and time value; it must only be set and read while holding
   * lock.
   */
  DateTime dateFormatter;
  Object lock;

  public QuoteTableController(RfqTableModel owner)
  {
    this.owner = owner;
    this.dateFormatter = new DateTime();
    this.lock = new Object();
    buildTable();
    init();
  }
 
  public FilterManager getTable()
  {
    return table;
  }
  
  public void init()
  {
  }

  private void buildTable()
  {
    table = new FilterManager();
    // Makes this controller the listener of the filter list, which is how onReset reaches the
    // table model.
    table.getFilters().addListener(this);
    QuoteValueProvider valueProvider = new QuoteValueProvider(this);
    table.setEvaluator(valueProvider);
    // These names must match the strings QuoteValueProvider.extract compares, or the attribute
    // always yields null.
    table.addAttributeType("Contract", ValueType.STRING);
    table.addAttributeType("Side", ValueType.STRING);
    table.addAttributeType("Type", ValueType.STRING);
    table.addAttributeType("Qty", ValueType.NUMBER);
    table.addAttributeType("Date", ValueType.DATE);
    table.addAttributeType("Time", ValueType.TIME);
    table.addAttributeType("Open", ValueType.PRICE);
    table.addAttributeType("Close", ValueType.PRICE);
    table.addAttributeType("High", ValueType.PRICE);
    table.addAttributeType("Low", ValueType.PRICE);
    table.addAttributeType("Bid", ValueType.PRICE);
    table.addAttributeType("Ask", ValueType.PRICE);
    // The Contract attribute stays registered with its type while its filter entry is removed.
    table.removeFilter("Contract");
  }

  @Override
  public void onReset()
  {
    this.owner.refresh(true);
  }
  
  public ObjectFilter getData()
  {
    return table.buildCondition();
  }
}
