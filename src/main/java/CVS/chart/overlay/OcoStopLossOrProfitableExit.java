/*
 * Builds a one-cancels-other exit from two linked legs, a stop-loss exit and a profitable exit,
 * both made by ContingencyFactory from this overlay's source and context. describe prints a header
 * with serial and point followed by each leg's description, and toString lists the legs before the
 * group's own fields.
 */
package CVS.chart.overlay;

import CVS.collections.ObjectList;
import CVS.chart.ui.GridDescriptor;
import CVS.contingency.OrderType;

///class:////////////////////////////////////////////////////////////////////
class OcoStopLossOrProfitableExit extends LinkedGroupOverlay {

  private static final OrderType stopLossType = OrderType.STOP_LOSS_EXIT;
  private static final OrderType profitType = OrderType.PROFITABLE_EXIT;

  public OcoStopLossOrProfitableExit(Overlay reference, GridDescriptor grid) {
    super(reference, grid);
  }

  @Override
  public String describe() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("#" + getSerial() + " ");
    buffer.append("OCO STOP LOSS OR PROFITABLE EXIT ");
    buffer.append("(" + getPoint().getFirst() + ", " + getPoint().getSecond()
                  + ")\n");
    for (LinkedOverlay leg : (Iterable<LinkedOverlay>)getLegs()) {
      // Comparing by identity with the last leg puts the newline only between legs, so the text
      // ends with the last leg's description and no trailing newline.
      if (leg != getLegs().last()) {
        buffer.append(leg.describe());
        buffer.append("\n");
      }
      else {
        buffer.append(leg.describe());
      }
    }
    return buffer.toString();
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("ocoStopLossOrProfitableExit[");
    // Each leg, including the last, gets a trailing ", " since the group's id, point and enabled
    // flag follow.
    for (LinkedOverlay leg : (Iterable<LinkedOverlay>)getLegs()) {
      buffer.append(leg.toString());
      buffer.append(", ");
    }
    buffer.append("id= " + getSerial() + ", ");
    buffer.append("step=" + getPoint().getFirst() + ", ");
    buffer.append("delta=" + getPoint().getSecond() + ", ");
    buffer.append("enabled=" + isEnabled());
    buffer.append("]");
    return buffer.toString();
  }

  @Override
  public OrderType getStyle() {
    return OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT;
  }

  @Override
  public ObjectList createLegs() {
    ContingencyFactory factory = new ContingencyFactory();
    // Legs are listed stop loss first, profitable second; this is the order both text methods
    // print them in.
    LinkedOverlay leg1 = factory.createExit(stopLossType, getSource(),
                                            getContext());
    LinkedOverlay leg2 = factory.createExit(profitType, getSource(),
                                            getContext());
    ObjectList list = new ObjectList(2);
    list.add(leg1);
    list.add(leg2);
    return list;
  }

}
