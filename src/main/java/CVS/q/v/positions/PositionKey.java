/*
 * Pairs a position entry with a valuation DateTime taken once from a ValuationSource, forming a
 * key that is equal only when both parts are equal. hashCode uses only the instrument, which stays
 * consistent with equals because equal keys always share an instrument.
 */
package CVS.q.v.positions;

import CVS.contract.CurrencyCode;
import CVS.pricing.columns.PositionEntry;
import CVS.util.DateTime;

//---------------------------------------------------------------------------

public class PositionKey
{
  private PositionEntry instrument;
  private DateTime valuation;

  //-------------------------------------------------------------------------

  public PositionKey(PositionEntry instrument, ValuationSource source)
  {
    this.instrument = instrument;
    // getValuation is called once, here, and the key never asks the source again; a null source
    // throws.
    this.valuation = source.getValuation();
  }

  //-------------------------------------------------------------------------

  public PositionEntry getInstrument()
  {
    return instrument;
  }

  //-------------------------------------------------------------------------

  public CurrencyCode getUnderlying()
  {
    return instrument.getModel();
  }

  //-------------------------------------------------------------------------

  public DateTime getValuation()
  {
    return valuation;
  }

  //-------------------------------------------------------------------------

  @Override
  public int hashCode()
  {
    // Keys that differ only in valuation share a hash bucket but compare unequal. A null
    // instrument hashes to 0.
    return instrument != null ? instrument.hashCode() : 0;
  }

  //-------------------------------------------------------------------------

  @Override
  public boolean equals(Object o)
  {
    if(o == null)
      return false;
    if(o == this)
      return true;
    if(o instanceof PositionKey other)
    {
      // Valuation is compared first. Two null valuations count as equal; a null against a value
      // does not.
      if(!sameValuation(getValuation(), other.getValuation()))
        return false;
      if(!sameInstrument(getInstrument(), other.getInstrument()))
        return false;
      return true;
    }
    return false;
  }

  //-------------------------------------------------------------------------

  private boolean sameValuation(DateTime first, DateTime second)
  {
    if(first == null && second == null)
      return true;
    if(first != null && second != null)
      return first.equals(second);
    return false;
  }

  //-------------------------------------------------------------------------

  private boolean sameInstrument(PositionEntry first, PositionEntry second)
  {
    // Uses the same null handling as sameValuation, delegating to PositionEntry.equals when both
    // are present.
    if(first == null && second == null)
      return true;
    if(first != null && second != null)
      return first.equals(second);
    return false;
  }
}
