package CVS.indicators;

import CVS.chart.ValueFunction;

/**
 * Adapter exposing the owner's cached VS2 values as a ValueFunction for an EMA.
 */
public class Vs2Function
  implements ValueFunction
{
  final FeltonMacd owner;

  public Vs2Function(FeltonMacd owner)
  {
    if (owner == null)
      throw new NullPointerException();
    this.owner = owner;
  }

  @Override
  public double value(Object timeOrIndex)
  {
    return this.owner.computeVs2(timeOrIndex);
  }
}
