/*
 * Cycles nextIndex through -period to period: with period 2 it returns 0, 1, 2, -2, -1, 0 and so
 * on.
 */
package CVS.quotes;

import CVS.LifecycleObject;

/* package */ class RoundRobinCounter2 extends LifecycleObject
{
  private int period;
  private int index;

  @Override
  public void release()
  {
    if (isReleased2())
      return;

    super.release();
  }

  public int nextIndex()
  {
    int result = index++;
    if (index > period)
      index = -period;

    return result;
  }
}
