/*
 * Supplies the valuation DateTime that a PositionKey captures when it is built.
 */
package CVS.q.v.positions;

import CVS.util.DateTime;

//---------------------------------------------------------------------------

public interface ValuationSource
{
  DateTime getValuation();
}
