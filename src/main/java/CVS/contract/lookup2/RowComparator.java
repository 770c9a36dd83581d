/*
 * Orders table rows by the strategies they hold, delegating to
 * ContractComparator.compareContracts. compare is the ObjectComparator entry point that Sorter
 * receives, and it casts both arguments to RowData.
 */
package CVS.contract.lookup2;

import CVS.contract.ContractComparator;
import CVS.contract.Strategy;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

class RowComparator implements ObjectComparator
{
  private ContractComparator comparator;
  
  public RowComparator()
  {
    comparator=new ContractComparator();
  }
  
  public int compareRows(RowData r1,RowData r2)
  {
    int result=0;
    try
    {
      Strategy s1=r1.getItem();
      Strategy s2=r2.getItem();
      result=comparator.compareContracts(s1,s2);
    }
    catch(Throwable t)
    {
      // A failed comparison is reported and yields 0, so that pair is treated as equal.
      ErrorReporter.report(t,getClass(),"Contract Lookup - Strategies Selector - compare rows data");
    }
    return result;
  }
  
  public int compare(Object a,Object b)
  {
    return compareRows((RowData)a,(RowData)b);
  }

}
