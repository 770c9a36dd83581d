/*
 * Orders PositionEntry objects by their description strings so PositionRiskModel can sort
 * instrument keys.
 */
package CVS.q.v.positions;

import CVS.pricing.columns.PositionEntry;
import CVS.util.ObjectComparator;

import java.util.Objects;

//---------------------------------------------------------------------------

class InstrumentComparator implements ObjectComparator
{
  InstrumentComparator(PositionRiskModel owner)
  {
    // Fails fast with NullPointerException on a null owner.
    Objects.requireNonNull(owner);
  }

  //-------------------------------------------------------------------------

  public int compareInstruments(PositionEntry e1, PositionEntry e2)
  {
    if(e1 == e2)
      return 0;
    // String.compareTo orders by UTF-16 code units, so case matters: "Zinc" sorts before "gold".
    return e1.getDescription().compareTo(e2.getDescription());
  }

  //-------------------------------------------------------------------------

  @Override
  public int compare(Object o, Object o1)
  {
    return compareInstruments((PositionEntry)o, (PositionEntry)o1);
  }
}
