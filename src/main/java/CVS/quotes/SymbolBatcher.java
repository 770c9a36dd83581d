/*
 * Hands out each key up to its limit per round, then starts a new round.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

/* package */ class SymbolBatcher extends LifecycleObject
{
  private int[] limits;
  private int[] counts;
  private String[] keys;
  private ObjectList pending;

  @Override
  public void release()
  {
    if (isReleased2())
      return;

    pending.release();

    super.release();
  }

  /**
   * Example with keys A and B, limits 2 and 1, and counts 0: calls return [A, B], then [A], then a
   * reset pass returns [A, B]. The reset zeroes counts without counting the keys it returns. Keys
   * with limit 0 never appear.
   */
  public String[] drainKeys()
  {
    for (int i=0; i < counts.length; ++i)
    {
      if (counts[i] < limits[i])
      {
        pending.add(keys[i]);
        ++counts[i];
      }
    }

    if (pending.size() == 0)
    {
      //re-init counters
      for (int i=0; i < limits.length; ++i)
      {
        if (limits[i] > 0)
        {
          pending.add(keys[i]);
          counts[i] = 0;
        }
      }
    }

    String[] result = new String[pending.size()];
    for (int i=0; i < pending.size(); ++i)
      result[i] = (String)pending.get(i);

    pending.clear();
    return result;
  }
}
