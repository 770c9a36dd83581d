package CVS.chart.overlay;

import CVS.collections.ObjectList;
import CVS.order.Side;
import CVS.contingency.OrderType;
import app.trade.order.IcebergOrder;
import app.trade.order.OrderSpec;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.IntPair;

/** <p> The iceberg entry contingency is an entry contingency backed by an
 * iceberg order with a total, an initial and an incremental quantity and an
 * offset from its anchor on the trading application grid.</p>
 * 
 */
class IcebergEntryContingency extends OrderOverlay {
  /**
   * Replaced by every setPaintSpec call. All the side, quantity, offset and id getters read its
   * current value.
   */
  private IcebergOrder underlying;

  /** Contingency constructor. Sets the paint specification to a newly created
   * child order.
   * 
   */
  public IcebergEntryContingency (GridDescriptor gridDescriptor, 
                                         OrderSpec   o) {
    super (gridDescriptor);
    // The cast throws ClassCastException unless o is an IcebergOrder. It is stored before
    // createChild() runs, so underlying is not null during that call. setPaintSpec then replaces
    // it.
    this.underlying = (IcebergOrder) o;
    
    this.addChild  (createChild ());
  } // IcebergEntryContingency ()
  
  /** <p> Iceberg contingency release is skipped while the contingency is held
   * in its intermediate state.</p>
   * 
   */
  public void release () {
    if (this.isReleased2 ()) { return; }
    super.release ();
  }
  
  /** <p> Sets the paint specification for this contingency state and then calls
   * super to complete the mechanics of setting the actual specification.</p>
   * 
   * @param s order specification for the next state of this contingency.
   */
  public void setPaintSpec (OrderSpec s) {
    // Stored before super runs, so getPaintSpec and the getters already return the new spec while
    // super handles it.
    this.underlying = (IcebergOrder) s;
    
    super.setPaintSpec  (s);
  }
  
  /** <p> Returns paint specification for this contingency.</p>
   * 
   * @return order specification for this contingency.
   */
  public OrderSpec getPaintSpec () {
    return (this.underlying);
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
  
  /**
   * The quantity reported for an iceberg is its total, not the initial or incremental part.
   */
  public int getQuantity () {
    return (this.getTotalQty ());
  }

  public int getTotalQty () {
    return (this.underlying.getTotalQty ());
  }
  
  public int getInitQty () {
    return (this.underlying.getInitialQty ());
  }
  
  public int getIncrQty () {
    return (this.underlying.getIncrementalQty ());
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

    // BUY places the point at the anchor's y minus the offset, and any other side at y plus the
    // offset. For example, anchor y 10 and offset 3 give 7 for BUY and 13 for SELL.
    if (this.getSide () == Side.BUY)  {
      y -= getOffset ();
    } else {
      y += getOffset ();
    }
    
    this.setX (x);
    this.setY (y);
  }
  
  public void adjustTo (IntPair e) {
    this.setAnchor (e);
    int y0 = 0;
    // The point stays where it is and the offset is re-derived against the new anchor, the inverse
    // of moveTo. For example, point y 7 and new anchor y 10 give a BUY offset of 3, and moveTo
    // would put the point back at 7.
    int lastY = getPoint ().second ();
    int y1 = e.second ();
    
    int offset = 0;
    if (this.getSide () == Side.BUY)  {
      offset = y1 - lastY;
    } else {
      offset = lastY - y1;
    }
      
    this.setOffset (offset);
  }
  
  public String toString () {
    StringBuffer b = new StringBuffer ();
    b.append ("icebergContingency[");
    b.append ("side="      + this.getSide      () + ", ");
    b.append ("totalQty="  + this.getTotalQty  () + ", ");
    b.append ("initQty="   + this.getInitQty   () + ", ");
    b.append ("incrQty="   + this.getIncrQty   () + ", ");
    b.append ("offset="    + this.getOffset    () + ", ");
    b.append ("id="        + this.getSerial    () + ", ");
    b.append ("step="      + this.getPoint ().first () + ", ");
    b.append ("delta="     + this.getPoint ().second () + ", ");
    b.append ("enabled="   + this.isEnabled  () + ", ");
    b.append ("group="     + Boolean.toString (this.isGroup ()));
    b.append ("]");
    return (b.toString ());
  }
  
  public String describe () {
    StringBuffer b = new StringBuffer ();
    b.append ("#" + this.getSerial ()   + " ");
    b.append ("ICEBERG ENTRY CONTINGENCY ");
    b.append ("(" + this.getPoint ().first () + ", " +
                    this.getPoint ().second () + ")");
    b.append ("\n");
    b.append (this.getSide ());
    b.append ("\n");
    b.append ("Total quantity " + this.getTotalQty ());
    b.append ("\n");
    b.append ("Initial quantity " + this.getInitQty ());
    b.append ("\n");
    b.append ("Incremental quantity " + this.getIncrQty ());
    b.append ("\n");
    b.append ("Offset " + this.getOffset ());
    b.append ("\n");
    b.append ("Group " + Boolean.toString (this.isGroup ()));
    return (b.toString ());
  }
  
  public OrderType getStyle () { return (OrderType.ICEBERG); }

  @Override
  public ObjectList createLabel () {
    // Side effect: when the point lies outside the grid's rows, this changes the stored offset and
    // moves the point. The list always holds one string, which is empty when nothing was
    // corrected.
    ObjectList list = new ObjectList ();
    String info = "";
    String warn = 
        "The Iceberg Entry contingency you are going to place will be out" +
        " of grid's range.\nOffset will be corrected automatically.";
    

    GridDescriptor context = this.getContext ();
    int rows = context.getRowCount ();
    // The valid zone is centred on zero and reaches half the row count each way, e.g. 21 rows give
    // -10 to 10.
    int zoneLower = -(rows >> 1);
    int zoneUpper = (rows >> 1);
    int _y = this.getPoint ().second ();
    Side side = this.getSide ();
    int lastY = this.getAnchor ().second ();
    boolean needFix = false;
    // A side other than BUY or SELL keeps offset 0, so moveTo puts the point on the anchor.
    int offset = 0;
    // The offset chosen puts the point exactly on the crossed edge after moveTo. For example, 20
    // rows, anchor y 4 and a BUY point at 12 give offset -6, and 4 - (-6) = 10.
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
} // IcebergEntryContingency
