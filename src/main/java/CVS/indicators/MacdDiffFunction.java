package CVS.indicators;

import CVS.chart.ValueFunction;

/**
 * Adapter that lets an EMA read the owner's macdDiff values as a ValueFunction.
 */
public class MacdDiffFunction
  implements ValueFunction
{
  final FeltonMacd owner;

  public MacdDiffFunction(FeltonMacd owner)
  {
    if (owner == null)
      throw new NullPointerException();
    this.owner = owner;
  }

  @Override
  public double value(Object timeOrIndex)
  {
    return this.owner.macdDiff(timeOrIndex);
  }
}
