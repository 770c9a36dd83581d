package CVS.q.u.v.opm;

import CVS.util.RunnableTask;
import CVS.deviations.table.TreeNode2;

/**
 * Requests the initial margin for a tree node from the server
 */
class ServerMarginTask extends RunnableTask
{
  /**
   * Item
   */
  private final TreeNode2 item;
  final InitialMarginCache owner;

  /**
   * Constructor
   *
   * @param owner the cache to fill
   * @param item the tree node
   */
  ServerMarginTask(InitialMarginCache owner, TreeNode2 item)
  {
    super();
    this.owner = owner;
    this.item = item;
  }

  @Override
  public void execute()
  {
    // Runs the server query off the caller's thread.
    owner.requestFromServer(item);
  }
}
