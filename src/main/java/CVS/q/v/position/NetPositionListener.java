package CVS.q.v.position;

import CVS.contract.Contract;
import CVS.orderentry2.NetPosition;

/**
 * Listens for events related to net positions.
 */
public interface NetPositionListener
{
  /**
   * Called when the list of net positions changes.
   */
  public void onListChanged();

  /**
   * Called when a single net position in the list of net positions is updated.
   * @param contract the contract
   * @param position the position
   */
  public void onNetPositionUpdated(Contract contract, NetPosition position);
}
