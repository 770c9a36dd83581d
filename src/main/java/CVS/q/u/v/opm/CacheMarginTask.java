package CVS.q.u.v.opm;

import CVS.util.RunnableTask;
import CVS.deviations.table.TreeNode2;

/**
 * Applies a cached initial margin to a tree node.
 */
class CacheMarginTask extends RunnableTask
{
  /**
   * The tree node which owns the margin
   */
  private final TreeNode2 item;
  final InitialMarginCache owner;

  /**
   * Constructor
   *
   * @param owner the cache to read from
   * @param item the tree node
   */
  public CacheMarginTask(InitialMarginCache owner, TreeNode2 item)
  {
    super();
    this.owner = owner;
    this.item = item;
  }

  @Override
  public void execute()
  {
    // Reads the cache when the task runs, so a value stored by an earlier server task is applied.
    owner.requestFromCache(this.item);
  }
}
