/*
 * Groups a trailing stop exit and a profitable exit as one-cancels-other legs. createLegs builds
 * both legs through ContingencyFactory from this group's source and grid context. describe and
 * toString print a header with the serial and the group's point, then each leg's own text.
 * getStyle reports the combined order type.
 */
package CVS.chart.overlay;

import CVS.chart.ui.GridDescriptor;
import CVS.contingency.OrderType;
import CVS.collections.ObjectList;

import java.util.Iterator;

/**
 * One-cancels-other group of a trailing stop exit and a profitable exit.
 */
class OcoTrailingStopOrProfitableExit extends LinkedGroupOverlay
{
  private static final OrderType trailingStopType =
    OrderType.TRAILING_STOP_EXIT;

  private static final OrderType profitableExitType =
    OrderType.PROFITABLE_EXIT;

  public OcoTrailingStopOrProfitableExit(Overlay owner, GridDescriptor context)
  {
    super(owner, context);
  }

  @Override
  public String describe()
  {
    StringBuffer buf = new StringBuffer();

    // The header holds the serial and the group's point as (step, delta); each leg's describe text
    // follows on its own line.
    buf.append("#" + getSerial()+ " ");
    buf.append("OCO TRAILING STOP OR PROFITABLE EXIT ");
    buf.append("(" + getPoint().getFirst() + ", ");
    buf.append(getPoint().getSecond() + ")\n");

    Iterator i = getLegs().iterator();

    while (i.hasNext())
    {
      LinkedOverlay leg = (LinkedOverlay)i.next();

      // Compares by identity against the list's last element, so legs are joined by newlines and
      // the text ends without a trailing one.
      if (leg != getLegs().last())
      {
        buf.append(leg.describe());
        buf.append("\n");
      }
      else
      {
        buf.append(leg.describe());
      }
    }

    return buf.toString();
  }

  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("ocoTrailingStopOrProfitableExit[");

    Iterator i = getLegs().iterator();

    while (i.hasNext())
    {
      LinkedOverlay leg = (LinkedOverlay)i.next();

      // Every leg, the last included, gets a trailing comma, because the id, point and enabled
      // fields always follow the legs.
      buf.append(leg.toString());
      buf.append(", ");
    }

    buf.append("id= " + getSerial() + ", ");
    buf.append("step=" + getPoint().getFirst() + ", ");
    buf.append("delta=" + getPoint().getSecond() + ", ");
    buf.append("enabled=" + isEnabled());
    buf.append("]");

    return buf.toString();
  }

  @Override
  public OrderType getStyle()
  {
    return OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT;     
  }

  @Override
  public ObjectList createLegs()
  {
    // The trailing stop is added first and the profitable exit second, which fixes the leg order
    // that describe and toString print. Both legs share this group's source and grid context.
    ContingencyFactory ocoFactory = new ContingencyFactory();

    LinkedOverlay trailingStop = ocoFactory
      .createExit(trailingStopType, getSource(), getContext());
    LinkedOverlay profitableExit = ocoFactory
      .createExit(profitableExitType, getSource(), getContext());

    ObjectList legs = new ObjectList(2);

    legs.add(trailingStop);
    legs.add(profitableExit);

    return legs;
  }
}
