/*
 * Mutable holder for one computed aggregate: per-kind signed quantities, rounded delta totals,
 * summed Greeks and value.
 */
package CVS.q.v.positions;

import CVS.contract.Money;

import java.util.Objects;

//---------------------------------------------------------------------------

class RiskState
{
  int futuresQuantity;
  int optionsQuantity;
  int futuresDelta;
  int optionsDelta;
  double delta;
  double gamma;
  double theta;
  double vega;
  double rho;
  Money pnl;

  //-------------------------------------------------------------------------

  RiskState(SnapshotUpdater updater)
  {
    // Rejects a null updater; fields start at zero and null.
    Objects.requireNonNull(updater);
  }
}
