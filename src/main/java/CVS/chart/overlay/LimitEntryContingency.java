package CVS.chart.overlay;

import CVS.collections.ObjectList;
import CVS.order.Side;
import CVS.contingency.OrderType;
import app.trade.order.LimitOrder;
import app.trade.order.OrderSpec;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.IntPair;

/**
 * <p>
 * The limit entry contingency is a simple contingency backed by a single
 * limit order, placed at an offset from its anchor on the trading
 * application grid.
 * </p>
 * 
 */
class LimitEntryContingency extends OrderOverlay {
  /**
   * Replaced by every setPaintSpec call. The side, quantity, offset and id getters read its
   * current value.
   */
  private LimitOrder underlying;

  /**
   * Contingency constructor. Sets the paint specification to a newly created
   * child order.
   * 
   */
  public LimitEntryContingency (GridDescriptor m, OrderSpec o) {
    super (m);
    // The cast throws ClassCastException unless o is a LimitOrder. It is set before createChild()
    // runs, so underlying is not null during that call, and setPaintSpec replaces it afterwards.
    this.underlying = (LimitOrder) o;

    this.addChild (createChild ());
  }

  /**
   * <p>
   * Limit contingency release is skipped while the contingency is held in its
   * intermediate state.
   * </p>
   * 
   */
  public void release () {
    if (this.isReleased2 ()) return;
    super.release ();
  }

  /**
   * Returns paint specification for this contingency.
   * 
   * @return order specification for this contingency.
   */
  public OrderSpec getPaintSpec () {
    return (this.underlying);
  }

  /**
   * <p>
   * Sets the paint specification for this contingency state and then calls
   * super to complete the mechanics of setting the actual specification.
   * </p>
   * 
   * @param spec order specification for the next state of this contingency.
   */
  public void setPaintSpec (OrderSpec spec) {
    // Stored before super runs, so the getters already see the new spec while super handles it.
    this.underlying = (LimitOrder) spec;

    super.setPaintSpec (spec);
  }

  public int getSerial () {
    return (this.underlying.getId ());
  }

  public boolean isGroup () {
    return (this.underlying.isGroup ());
  }

  /** The group flag, as Overlay reads it. */
  public boolean isActive () {
    return (this.isGroup ());
  }

  /** The quantity, as Overlay reads it. */
  public int getSourceSerial () {
    return (this.getQuantity ());
  }

  /** The side, as Overlay reads it. */
  public Side getTimestamp () {
    return (this.getSide ());
  }

  public Side getSide () {
    return (this.underlying.getBuySell ());
  }

  public int getQuantity () {
    return (this.underlying.getTotalQty ());
  }

  public int getOffset () {
    return (this.underlying.getOffset ());
  }

  public void setOffset (int offset) {
    this.underlying.setOffset (offset);
  }

  public void moveTo (IntPair e) {
    this.setAnchor (e);
    int x = e.first ();
    int y = e.second ();

    // BUY subtracts the offset from the anchor's y and every other side adds it. For example,
    // anchor y 10 and offset 3 give 7 for BUY and 13 for SELL.
    if (this.getSide () == Side.BUY) {
      y -= getOffset ();
    }
    else {
      y += getOffset ();
    }

    this.setX (x);
    this.setY (y);
  }

  public void adjustTo (IntPair e) {
    this.setAnchor (e);
    int y0 = 0;
    // Keeps the point in place and derives the offset from the new anchor, so a later moveTo to
    // that anchor lands on the same y.
    int lastY = getPoint ().second ();
    int y1 = e.second ();

    int offset = 0;
    if (this.getSide () == Side.BUY) {
      offset = y1 - lastY;
    }
    else {
      offset = lastY - y1;
    }

    this.setOffset (offset);
  }

  public String toString () {
    StringBuffer b = new StringBuffer ();
    b.append ("limitContingency[");
    b.append ("side=" + this.getSide () + ", ");
    b.append ("qty=" + this.getQuantity () + ", ");
    b.append ("offset=" + this.getOffset () + ", ");
    b.append ("id=" + this.getSerial () + ", ");
    b.append ("step=" + this.getPoint ().first () + ", ");
    b.append ("delta=" + this.getPoint ().second () + ", ");
    b.append ("enabled=" + this.isEnabled () + ", ");
    b.append ("group=" + Boolean.toString (this.isGroup ()));
    b.append ("]");
    return (b.toString ());
  }

  public String describe () {
    StringBuffer b = new StringBuffer ();
    b.append ("#" + this.getSerial () + " ");
    b.append ("LIMIT ENTRY CONTINGENCY ");
    b.append ("(" + this.getPoint ().first () + ", " + this.getPoint ().second () + ")");
    b.append ("\n");
    b.append (this.getSide () + " " + this.getQuantity ());
    b.append ("\n");
    b.append ("Offset " + this.getOffset ());
    b.append ("\n");
    b.append ("Group " + Boolean.toString (this.isGroup ()));
    return (b.toString ());
  }

  public OrderType getStyle () {
    return (OrderType.LIMIT);
  }

  @Override
  public ObjectList createLabel () {
    // Side effect: an out-of-range point gets its offset corrected and is moved back. The list
    // holds the warning in that case and an empty string otherwise.
    ObjectList list = new ObjectList ();
    String info = "";
    String warn = 
        "The Limit Entry contingency you are going to place will be out of " +
        "grid's range.\nOffset will be corrected automatically.";

    GridDescriptor context = this.getContext ();
    int rows = context.getRowCount ();
    // Rows split evenly around zero, e.g. 20 rows allow y from -10 to 10.
    int zoneLower = -(rows >> 1);
    int zoneUpper = (rows >> 1);
    int _y = this.getPoint ().second ();
    Side side = this.getSide ();
    int lastY = this.getAnchor ().second ();
    boolean needFix = false;
    int offset = 0;
    // The offset is chosen so moveTo lands on the crossed edge. For example, 20 rows, anchor y -2
    // and a SELL point at -13 give offset -8, and -2 + (-8) = -10.
    if (_y > zoneUpper) {
      needFix = true;
      if (side.equals (Side.BUY)) {
        offset = -zoneUpper+lastY;
      }
      if (side.equals (Side.SELL)) {
        offset = zoneUpper-lastY;
      }
    }
    if (_y < zoneLower) {
      needFix = true;
      if (side.equals (Side.BUY)) {
        offset = -zoneLower+lastY;
      }
      if (side.equals (Side.SELL)) {
        offset = zoneLower-lastY;
      }
    }
    
    // out of the grid's rows: move back inside by correcting the offset
    if (needFix) {
      list.add (warn);
      this.setOffset (offset);
      this.moveTo (this.getAnchor ());
    } else {
      list.add (info);
    }
    
    return (list);
  }
} // LimitEntryContingency
