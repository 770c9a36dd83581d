/*
 * Orders ProductPositionManager objects by the description of each one's product entry;
 * PositionRiskModel uses this to sort its managers.
 */
package CVS.q.v.positions;

import CVS.pricing.columns.PositionEntry;
import CVS.util.ObjectComparator;

import java.util.Objects;

//---------------------------------------------------------------------------

class PositionByInstrumentComparator implements ObjectComparator
{
  PositionByInstrumentComparator(PositionRiskModel owner)
  {
    Objects.requireNonNull(owner);
  }

  //-------------------------------------------------------------------------

  public int comparePositions(ProductPositionManager p1, ProductPositionManager p2)
  {
    // Returns 0 when both are the same object. Otherwise both getProduct results and their
    // descriptions must be non-null, and the ordering is case-sensitive String.compareTo.
    if(p1 == p2)
      return 0;
    PositionEntry e1 = p1.getProduct();
    PositionEntry e2 = p2.getProduct();
    return e1.getDescription().compareTo(e2.getDescription());
  }

  //-------------------------------------------------------------------------

  @Override
  public int compare(Object o, Object o1)
  {
    return comparePositions((ProductPositionManager)o, (ProductPositionManager)o1);
  }
}
