package CVS.indicators;

import CVS.ui.chart.ValueProvider;

/**
 * Adapter that lets an EMA read the owner's macdDiff values as a ValueProvider.
 */
public class MacdDiffFunction
  implements ValueProvider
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
