/*
 * A composite overlay tied to a source overlay and numbered from a static counter shared by all
 * LinkedOverlay subclasses. Painting draws a dashed grey line from this overlay's point to its
 * source's point, then the source, then its own children. bindTo, updateFrom and setEnabled3 write
 * the opposite of the source's side, the source's serial and a group flag into the first child,
 * and the active and group reads come back from that child.
 */
package CVS.chart.overlay;

import CVS.ComponentsV2.ComponentPanel;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.GridMath;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.Side;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

public abstract class LinkedOverlay extends CompositeOverlay
{  	
	private static final float[] DASH_PATTERN = {8,7};
	
	private static final Stroke DASH_STROKE = new 
	                                BasicStroke(1, BasicStroke.CAP_SQUARE, 
			                                       BasicStroke.JOIN_MITER, 1, DASH_PATTERN, 0);
	private static final Color LINK_COLOR = new Color(128,128,128);
	
	/**
	 * Shared by every instance; serials start at 1, rise by one per construction and are never
	 * reused.
	 */
	private static int count = 0;   
	private int serial;
	private Overlay source;
	
	public LinkedOverlay(Overlay source, GridDescriptor context)
	  { super(context);
	  
	    this.source = source;
	    
	    serial = ++count;
	  } 
	
	public void release()
	  { if (this.isReleased2()) return;
	    source = null;	    
	    super.release(); 
	  }
	
	public int getSerial()
	  { return serial; }
	
	/**
	 * Line ends are turned into pixels relative to the grid origin; stroke and colour are restored
	 * before the source and children paint.
	 */
	public void paint2(Graphics2D g)
	  { 
	    GridDescriptor context = this.getContext();
		
		Graphics2D g2 = g;
	    Stroke oldStroke = g2.getStroke();
	    g2.setStroke(DASH_STROKE);
	    
	    int x1 = GridMath.indexToX(this.getPoint().getFirst(),context) - (context.getX());
	    int y1 = GridMath.indexToY(this.getPoint().getSecond(),context) - (context.getY());
	    int x2 = GridMath.indexToX(this.getSource().getPoint().getFirst(),context) - (context.getX());
	    int y2 = GridMath.indexToY(this.getSource().getPoint().getSecond(),context) - (context.getY()); 
	    
	    Color oldColor = g2.getColor();
		g.setColor(LINK_COLOR);
		g.drawLine(x1,y1,x2,y2);
	    g2.setColor(oldColor);
	    
	    g2.setStroke(oldStroke);
	    
	    this.getSource().paint2(g);
	    
		super.paint2(g);
	  }
	
	public ComponentPanel createComponent() 
	  { return null; }
	
	/**
	 * The first child must exist; it takes the side opposite to the one the source reports.
	 */
	public void bindTo(Overlay overlay)
	  { Side buySell = OrderEntryUtilities.getOppositeSide(overlay.getTimestamp());
	    
	    OrderItem centerItem = (OrderItem)this.getChildren().first();
	    centerItem.setSide(buySell);
	  }
	
	public void updateFrom(Overlay overlay)
	  { OrderItem centerItem = (OrderItem)this.getChildren().first();
	    // The first child's quantity is set to the source's serial number.
	    centerItem.setQuantity(overlay.getSourceSerial());
	  }
	
	public void setEnabled3(boolean state)
	  { OrderItem centerItem = (OrderItem)this.getChildren().first();
	    centerItem.setGroup(state);
	  }
	
	/**
	 * The group flag is the first child's; subclasses that cache it override these.
	 */
	public boolean isGrouped()
	  { return isActive(); }
	
	public void setGrouped(boolean yes)
	  { setEnabled3(yes); }
	
	/**
	 * isGroup and isGrouped end in isActive, which reads the first child; setGroup and setGrouped
	 * end in setEnabled3, which writes that child's group flag.
	 */
	public boolean isGroup()
	  { return isGrouped(); }
	
	public void setGroup(boolean yes)
	  { setGrouped(yes); }
	
	public boolean isActive()	
	  { boolean value = false;
	  
	    OrderItem item = (OrderItem)this.getChildren().first();
	    if (item.isActive()) value=true;
	    
	    return value;
	  }
	
	public Overlay getSource()
	  { return source; }
	
	/**
	 * Returns the source's time index, not this overlay's.
	 */
	public int getX()
	  { return source.getPoint().getFirst(); }
	
	public int getSourceSerial()
	  { return source.getSerial(); }
	
	public boolean isOrder()
	  { if (source instanceof OrderItem) return true;
	    else return false;
	  }
	public boolean isPosition()
	  { if (source instanceof PositionItem) return true;
	    else return false;
	  }
	public boolean isEntry()
	  { if (source instanceof SeriesOverlay) return true;
	    else return false;
	  }
	/**
	 * Checks run in order and a later match overwrites an earlier one; a source of none of the
	 * three types gives an empty string.
	 */
	public String describeSource()
	  { String description = "";
	  
	    if (this.isOrder()) description = "Order";
	    if (this.isPosition()) description = "Position";
	    if (this.isEntry()) description = "Entry Contingency";
	    
	    return description;
	  }
}
