/*
 * Picks the earliest DateTime returned by getTickTable across the contracts of a list of net
 * positions, computes it once at construction and hands it out through getValuation.
 */
package CVS.q.v.positions;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.orderentry2.NetPosition;
import CVS.util.DateTime;

//---------------------------------------------------------------------------

public class FuturesValuationPicker implements ValuationSource
{
  private DateTime valuation;

  //-------------------------------------------------------------------------

  public FuturesValuationPicker(ObjectListView list)
  {
    valuation = null;
    // Scans while holding the backing list's lock. Entries with no contract or no value are
    // skipped, and if none are left the result stays null. Example: millis 500 then 300 keeps 300.
    synchronized(list.getList())
    {
      for(int i = 0; i < list.size(); i++)
      {
        Contract contract = ((NetPosition)list.get(i)).getInstrument();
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
