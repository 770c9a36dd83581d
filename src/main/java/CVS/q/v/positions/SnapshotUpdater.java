/*
 * Computes aggregate risk for a RiskSnapshot's positions on a per-symbol context and pushes it
 * back only when it differs from the last result. schedule posts a reusable UpdateTask, which
 * calls applyState. applyState runs computeState, compares the result field by field with
 * lastState, then calls applyRiskValues. Release clears the snapshot reference, after which
 * scheduling stops and pending work computes nothing.
 */
package CVS.q.v.positions;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.Money;
import CVS.order.Side;
import CVS.util.ContextRegistry;

//---------------------------------------------------------------------------

class SnapshotUpdater extends LifecycleObject
{
  /**
   * Symbol of the pricing inputs' instrument, used to name the context; snapshots with the same
   * symbol share it.
   */
  private String key;
  private RiskSnapshot snapshot;

  private UpdateTask task;
  /**
   * Result of the previous computation, kept even when it matched, so the next comparison is
   * against the newest value.
   */
  private RiskState lastState;

  //-------------------------------------------------------------------------

  public SnapshotUpdater(RiskSnapshot snapshot, PricingInputs inputs)
  {
    this.snapshot = snapshot;
    key = inputs.getInstrument().getSymbol();
  }

  //-------------------------------------------------------------------------

  @Override
  public void release()
  {
    if(isReleased2())
      return;
    snapshot = null;
    super.release();
  }

  //-------------------------------------------------------------------------

  public void schedule()
  {
    if(isReleased2())
      return;

    // The single task is reused. While its status is INITED it is queued or running, so the call
    // returns; once EXECUTED it is reset and posted again.
    if(task == null)
      task = new UpdateTask(this);
    else
    {
      if(task.getStatus() != UpdateStatus.EXECUTED)
        return;
      task.reset();
    }

    // Example: symbol ABC posts to the context named PRM-ABC.
    ContextRegistry.getOrCreateInstance().getContext("PRM-" + key).post(task);
  }

  //-------------------------------------------------------------------------

  final void applyState()
  {
    if(isReleased2())
      return;

    // A null state means the snapshot or its positions are gone; lastState is then left unchanged.
    RiskState state = computeState();
    if(state != null)
    {
      // The first result is always pushed; later ones are pushed only when some field differs.
      if(lastState == null || !sameState(lastState, state))
      {
        RiskSnapshot snapshot = this.snapshot;
        if(snapshot != null)
        {
          snapshot.applyRiskValues(state.futuresQuantity, state.futuresDelta, state
            .optionsQuantity, state.optionsDelta, state.delta, state.gamma, state.theta, state.vega,
            state.rho, state.pnl);
        }
      }
      lastState = state;
    }
  }

  //-------------------------------------------------------------------------

  private boolean sameState(RiskState state, RiskState other)
  {
    if(state == other)
      return true;
    if(state == null || other == null)
      return false;
    if(!sameInt(state.futuresQuantity, other.futuresQuantity))
      return false;
    if(!sameInt(state.futuresDelta, other.futuresDelta))
      return false;
    if(!sameInt(state.optionsQuantity, other.optionsQuantity))
      return false;
    if(!sameInt(state.optionsDelta, other.optionsDelta))
      return false;
    if(!sameDouble(state.delta, other.delta))
      return false;
    if(!sameDouble(state.gamma, other.gamma))
      return false;
    if(!sameDouble(state.theta, other.theta))
      return false;
    if(!sameDouble(state.vega, other.vega))
      return false;
    if(!sameDouble(state.rho, other.rho))
      return false;
    if(!sameValue(state.pnl, other.pnl))
      return false;
    return true;
  }

  //-------------------------------------------------------------------------

  private boolean sameDouble(double d, double d1)
  {
    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
    return Double.compare(d, d1) == 0;
  }

  //-------------------------------------------------------------------------

  private boolean sameInt(int i, int i1)
  {
    return i == i1;
  }

  //-------------------------------------------------------------------------

  private boolean sameValue(Money m1, Money m2)
  {
    if(m1 == m2)
      return true;
    if(m1 == null || m2 == null)
      return false;
    return m1.equals(m2);
  }

  //-------------------------------------------------------------------------

  private RiskState computeState()
  {
    RiskSnapshot snapshot = this.snapshot;
    if(snapshot == null)
      return null;

    ObjectListView positions = snapshot.getPositions();
    if(positions == null)
      return null;

    RiskState state = new RiskState(this);
    double delta = 0;
    double gamma = 0;
    double theta = 0;
    double vega = 0;
    double rho = 0;
    double pnl = 0;

    // The backing list's lock is held for the whole loop.
    synchronized(positions.getList())
    {
      for(Position2 position : (Iterable<Position2>)positions)
      {
        Contract contract = position.getInstrument();
        Side side = position.getSide();
        int quantity = position.getSize();

        double deltaRisk = position.getGreek(RiskFactor.DELTA);
        // A NaN Greek counts as zero, so one unpriced position does not turn the totals into NaN.
        if(Double.isNaN(deltaRisk))
          deltaRisk = 0;
        double gammaRisk = position.getGreek(RiskFactor.GAMMA);
        if(Double.isNaN(gammaRisk))
          gammaRisk = 0;
        double thetaRisk = position.getGreek(RiskFactor.THETA);
        if(Double.isNaN(thetaRisk))
          thetaRisk = 0;
        double vegaRisk = position.getGreek(RiskFactor.VEGA);
        if(Double.isNaN(vegaRisk))
          vegaRisk = 0;
        double rhoRisk = position.getGreek(RiskFactor.RHO);
        if(Double.isNaN(rhoRisk))
          rhoRisk = 0;

        // Signed size: BUY gives +quantity and any other side gives -quantity. Example: SELL 3
        // with delta 0.4 gives sign -3 and deltaAmount round(-1.2) = -1.
        int sign = side == Side.BUY ? quantity : -quantity;
        double deltaAmount = Math.round(sign * deltaRisk);
        // ContractDetails instances count as options and everything else as futures. Adding
        // deltaAmount to the int field narrows the double through the compound assignment.
        if(contract instanceof ContractDetails)
        {
          state.optionsQuantity += sign;
          state.optionsDelta += deltaAmount;
        }
        else
        {
          state.futuresQuantity += sign;
          state.futuresDelta += deltaAmount;
        }

        // Greek totals use the unrounded products; only the per-kind delta fields are rounded.
        delta += sign * deltaRisk;
        gamma += sign * gammaRisk;
        theta += sign * thetaRisk;
        vega += sign * vegaRisk;
        rho += sign * rhoRisk;

        // Fair values are summed as returned, without the side sign; getFairValue must not return
        // null.
        pnl += position.getFairValue().getAmount();
      }
    }
    state.delta = delta;
    state.gamma = gamma;
    state.theta = theta;
    state.vega = vega;
    state.rho = rho;
    state.pnl = new Money(snapshot.getInstrument().getModel(), pnl);
    return state;
  }
}
