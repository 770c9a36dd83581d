package CVS.q.v.position;

import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;

/**
 * Receives position events.
 */
public interface PositionListener
{
  /**
   * Raised when positions are updated.
   * @param account the account description
   * @param positions the positions
   */
  public void onPositionsChanged(
    AccountDescription account, 
    ObjectListView positions);

  /**
   * Raised when a position is updated.
   * @param account the account description
   * @param position the position
   */
  public void onPositionChanged(
    AccountDescription account, 
    NetPosition position);
}
