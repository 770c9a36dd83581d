package CVS.q.v.positions;

import CVS.contract.Contract;
import CVS.orderentry2.NetPosition;
import CVS.util.RunnableTask;

import java.util.Objects;

//---------------------------------------------------------------------------

/**
 * Applies one net position update to the model, on the model's own context.
 */
class TradeUpdateTask extends RunnableTask
{
  final PositionRiskModel owner;

  private Contract contract;
  private NetPosition position;

  //-------------------------------------------------------------------------

  TradeUpdateTask(PositionRiskModel owner, Contract contract, NetPosition position)
  {
    super();
    this.owner = Objects.requireNonNull(owner);
    this.contract = contract;
    this.position = position;
  }

  //-------------------------------------------------------------------------

  @Override
  protected void execute()
  {
    owner.applyTrade(contract, position);
  }
}
