/*
 * Uses the same earliest-value selection as the futures picker, but over a list of Position2
 * entries. The value is fixed at construction.
 */
package CVS.q.v.positions;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.DateTime;

//---------------------------------------------------------------------------

public class OptionsValuationPicker implements ValuationSource
{
  private DateTime valuation;

  //-------------------------------------------------------------------------

  public OptionsValuationPicker(ObjectListView list)
  {
    valuation = null;
    // Holds the backing list's lock while scanning. Strict less-than keeps the first of equal
    // values, and with no usable contract getValuation returns null.
    synchronized(list.getList())
    {
      for(int i = 0; i < list.size(); i++)
      {
        Contract contract = ((Position2)list.get(i)).getInstrument();
        if(contract == null)
          continue;
        if(contract.getTickTable() == null)
          continue;
        if(valuation == null)
          valuation = contract.getTickTable();
        else
        {
          if(contract.getTickTable().getMillis() < valuation.getMillis())
            valuation = contract.getTickTable();
        }
      }
    }
  }

  //-------------------------------------------------------------------------

  @Override
  public DateTime getValuation()
  {
    return valuation;
  }
}
