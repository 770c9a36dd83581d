/*
 * Combines several LinkedOverlay legs, built by the subclass in createLegs, into one overlay tied
 * to a source overlay. Moves, coordinates, binding, updates and group flags are forwarded to each
 * leg, while the group's point and height come from the highest and lowest enabled order items
 * across all legs. Painting draws a dashed grey line from each enabled leg to its source, then the
 * source, then the legs. A tabbed panel with one tab per leg is built once during construction and
 * is what createComponent returns.
 */
package CVS.chart.overlay;

import CVS.ComponentsV2.ComponentPanel;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.GridMath;
import CVS.chart.ui.IntPair;
import CVS.collections.ObjectList;
import CVS.tabs.ScrollableTabbedPane;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

public abstract class LinkedGroupOverlay extends LinkedOverlay
{  	
	private static final float[] DASH_PATTERN = {8,7};
	
	private static final Stroke DASH_STROKE2 = new 
	                                BasicStroke(1, BasicStroke.CAP_SQUARE, 
			                                       BasicStroke.JOIN_MITER, 1, DASH_PATTERN, 0);
	private static final Color LINK_COLOR2 = new Color(128,128,128);
	
	/**
	 * Kept apart from BaseOverlay's flag; setEnabled and isEnabled use only this field and do not
	 * reach the legs.
	 */
	private boolean enabled2;
	private ObjectList legs;
	private ComponentPanel panel;
	
	/**
	 * With a null source, init is skipped, so legs and panel stay unset.
	 */
	public LinkedGroupOverlay(Overlay source, GridDescriptor context)
	  { super(source,context);
	  
	  	if (source == null) return;
	  	
	  	this.init(source);
	  }
	
	/**
	 * Order matters: the legs must exist before the panel gets one tab per leg and before binding,
	 * updating and the group flag are passed to them. The group flag copies the source's active
	 * state.
	 */
	private void init(Overlay source)
	  { enabled2 = true;
	    
	    legs = this.createLegs();
	    this.buildPanel();
	    this.bindTo(source);
	    this.updateFrom(source);
	    this.setEnabled3(source.isActive());
	  }
	
	public void release()
	  { if (this.isReleased2()) return;
	    legs.release();
	    super.release(); 
	  }
	
	public void moveBy(int step, int delta)
	  { for (LinkedOverlay leg: (Iterable<LinkedOverlay>)legs)
	  	  { leg.moveBy(step,delta); }	    
	  }
	public int getWidth2()
	  { return this.getFirstLeg().getWidth2(); }
	
	/**
	 * Spans from the lowest to the highest enabled item's row, times the row height, plus the
	 * first leg's height. Example: rows 12 and 9, row height 10, first leg height 10 gives (12 -
	 * 9) * 10 + 10 = 40.
	 */
	public int getHeight2()
	  { return 	(this.getHighestPoint().getPoint().getSecond() -
			     this.getLowestPoint().getPoint().getSecond()) * this.getContext().getRowHeight() +
			    this.getFirstLeg().getHeight2();
	  }
	
	public boolean contains(int x, int y)
	  { return hitTest(x,y) != null; }
	
	public OverlayElement hitTest(int x, int y)
	  {
	    for (LinkedOverlay leg: (Iterable<LinkedOverlay>)legs)
	    	{
	    	  if (leg.contains(x,y)) return leg;
		    }
	    
	    return null;
	  }	
	/**
	 * Splits the pair into two calls, so the pair itself is not stored, and the price part moves
	 * the legs relative to the top leg.
	 */
	public void setPosition(IntPair index)
	  { this.setX(index.getFirst());
	    this.setY(index.getSecond());
	  }	
	public void setX(int selectionTime)
	  {  for (LinkedOverlay leg: (Iterable<LinkedOverlay>)legs)
	  	  { leg.setX(selectionTime); }
	  }	 
	/**
	 * Every leg shifts by the same amount, so their spacing is kept. Example: top leg at row 20,
	 * legs at 20 and 15, target 25: difference 5, and the legs move to 25 and 20.
	 */
	public void setY(int selectionPrice)
	  { int difference = selectionPrice - this.getTopLeg().getPoint().getSecond();	    
	  
	     for (LinkedOverlay leg: (Iterable<LinkedOverlay>)legs)
		  { leg.setY(leg.getPoint().getSecond()+difference); }
	  }
	public IntPair getPoint()
	  { return this.getHighestPoint().getPoint(); }
	
	public void setEnabled(boolean state)
	  { this.enabled2 = state; }
	
	public boolean isEnabled()
	  { return this.enabled2; }
	
	/**
	 * Each line starts at the leg's first child, or at its second child when the first is disabled
	 * and the leg has more than one, and ends at the leg's source point; both are turned into
	 * pixels relative to the grid origin. Stroke and colour are restored before the source and
	 * legs paint, so those draw with the caller's settings.
	 */
	public void paint2(Graphics2D g)
	  {
		Graphics2D g2 = g;
	    Stroke oldStroke = g2.getStroke();
	    Color oldColor = g2.getColor();
	    g2.setStroke(DASH_STROKE2);
	    
	    g.setColor(LINK_COLOR2);
	    
		for (LinkedOverlay leg: (Iterable<LinkedOverlay>)legs)
	  	  { GridDescriptor context = this.getContext();
      	    
	  	    IntPair p1 = ((OrderItem)(leg.getChildren().first())).getPoint();
	  	  
      	    if (!(leg.getChildren().size() == 1))
	  	      if (!((OrderItem)(leg.getChildren().first())).isEnabled())
		        p1 = ((OrderItem)(leg.getChildren().get(1))).getPoint();
	  	    
	  	    IntPair p2 = leg.getSource().getPoint();
      	    int x1 = GridMath.indexToX(p1.getFirst(),context) - (context.getX());
      	    int y1 = GridMath.indexToY(p1.getSecond(),context) - (context.getY());
      	    int x2 = GridMath.indexToX(p2.getFirst(),context) - (context.getX());
      	    int y2 = GridMath.indexToY(p2.getSecond(),context) - (context.getY());
      	      
      	    if (leg.isEnabled())
      	      g.drawLine(x1,y1,x2,y2);
		    }
        
	    g2.setColor(oldColor);
	    g2.setStroke(oldStroke);
	    
	    this.getSource().paint2(g);
	   
	    for (LinkedOverlay leg: (Iterable<LinkedOverlay>)legs)
	       leg.paint2(g);
	  }
	/**
	 * A dragged leg gets the price index through its own setY, which sets that row directly; any
	 * other element moves all legs to the time index and shifts them relative to the top leg.
	 */
	public void drag(OverlayElement child, int gridStep, int gridDelta)
	  {	GridDescriptor context = this.getContext(); 
		
	    int timeIndex = GridMath.xToIndex(gridStep,context);
	    int priceIndex = GridMath.yToIndex(gridDelta,context);
	    
	    if (this.containsChild(child))
		  { LinkedOverlay item = (LinkedOverlay)child;
			item.setY(priceIndex);
		  }
	    else
	      { int elemHeight = child.getHeight2();
	      	int rowHeight = context.getHeight();
	      	
	        // an element taller than one row is kept from passing half the row count
	        if (elemHeight != rowHeight)
	          { int scrollLimit = -(context.getRowCount()>>1);
	            // Example: 20 rows gives a limit of -10; element height 30, context height 10 and
	            // price index -9 give -9 - 3 + 1 = -11, below the limit, so the price index
	            // becomes -9 + 1 = -8.
	            int upperLimit = priceIndex - (elemHeight) / rowHeight + 1;
	            if (upperLimit < scrollLimit) {priceIndex = priceIndex + (scrollLimit - upperLimit);}
	          }
	      	
	        this.setX(timeIndex);
		    this.setY(priceIndex);
		  }
	  }
	/**
	 * Concatenates each leg's tooltip lines in leg order; createLabel below does the same with
	 * labels.
	 */
	public ObjectList createTooltip()
	  { ObjectList m = new ObjectList();
	  
	    for (LinkedOverlay leg: (Iterable<LinkedOverlay>)this.getLegs())
	  	  for (String item: (Iterable<String>)leg.createTooltip())
	  	    m.add(item);
	  
	    return m;
	  }
	public ObjectList createLabel()
	  { ObjectList m = new ObjectList();
	  
	    for (LinkedOverlay leg: (Iterable<LinkedOverlay>)this.getLegs())
	  	  for (String item: (Iterable<String>)leg.createLabel())
	  	    m.add(item);
	  
	    return m;
	  }
	/**
	 * Returns the panel made during construction; it is not rebuilt, so legs added later get no
	 * tab.
	 */
	public ComponentPanel createComponent()
	  { return panel; }
	
	public ComponentPanel buildPanel()
	  { 
	    this.panel = new ComponentPanel();
	    this.panel.setLayout(new BorderLayout());
	    
	    // One tab per leg, titled with the leg's style and holding the leg's own component, which
	    // LinkedOverlay returns as null unless a subclass overrides it.
	    ScrollableTabbedPane pane = new ScrollableTabbedPane(1);
	    
	    for (LinkedOverlay leg: (Iterable<LinkedOverlay>)legs)
	    	pane.addTab(leg.getStyle().toString(),leg.createComponent());
	    
	    this.panel.add(pane);
	    
	    return panel;
	  }
	/**
	 * The other composite must be a LinkedGroupOverlay with at least as many legs; legs are copied
	 * pairwise by index, then the whole group moves to the other's source point, which is also
	 * stored as the anchor.
	 */
	public void copyFrom(CompositeOverlay composite)
	  { super.copyFrom(composite);
	    LinkedGroupOverlay childComposite = (LinkedGroupOverlay)composite;
	    this.setAnchor(childComposite.getSource().getPoint());
	    
	    for (int i=0; i<legs.size(); i++)
	  	  { LinkedOverlay orig = (LinkedOverlay)legs.get(i);
	  	    LinkedOverlay clone = (LinkedOverlay)childComposite.getLegs().get(i);
	  	    
	  	    orig.copyFrom(clone);
	  	  }
	    
	    this.moveTo(this.getAnchor());
	  }	
	/**
	 * Stores the pair as the anchor and hands it to every leg's moveTo.
	 */
	public void moveTo(IntPair price)
	  { this.setAnchor(price);
	    
	    for (LinkedOverlay leg: (Iterable<LinkedOverlay>)legs)
	      leg.moveTo(price);
	  }
	
	/**
	 * Legs receive the stored anchor, which is the pair just set here.
	 */
	public void adjustTo(IntPair price)
	  { this.setAnchor(price);
	    
	    for (LinkedOverlay leg: (Iterable<LinkedOverlay>)legs)
	      leg.adjustTo(this.getAnchor());
	  }
	public void bindTo(Overlay overlay)
	  { for (LinkedOverlay leg: (Iterable<LinkedOverlay>)legs)
	  	  { leg.bindTo(overlay); }
	  }
	
	public void updateFrom(Overlay overlay)
	  { for (LinkedOverlay leg: (Iterable<LinkedOverlay>)legs)
	  	  { leg.updateFrom(overlay); }
	  }
	
	public void setEnabled3(boolean state)
	  { for (LinkedOverlay leg: (Iterable<LinkedOverlay>)legs)
	  	  { leg.setEnabled3(state); }
	  }
	public abstract ObjectList createLegs();
	
	public ObjectList getLegs()
	  { return legs; }
	/**
	 * Builds a new list on each call, so changes to it do not reach any leg.
	 */
	public ObjectList getChildren()
	  { ObjectList child = new ObjectList();
		  for (LinkedOverlay leg: (Iterable<LinkedOverlay>)legs)
			  child.addAll(leg.getChildren().getView());
		return child;
	  }

	/**
	 * Only legs count here, matched by equals and with the whole list scanned; the order items
	 * returned by getChildren do not match.
	 */
	public boolean containsChild(OverlayElement child)
	  { boolean value = false;
	  
	    if (child instanceof LinkedOverlay)
	    	{ LinkedOverlay item = (LinkedOverlay)child;
	    	
			  for (LinkedOverlay child2: (Iterable<LinkedOverlay>)legs)
			  	if (item.equals(child2)) value=true;
			}
	    
	    return value;
	  }
	public LinkedOverlay getFirstLeg()
	  { return (LinkedOverlay)legs.first(); }
	
	public LinkedOverlay getSecondLeg()
	  { return (LinkedOverlay)legs.get(1); }
	
	public LinkedOverlay getThirdLeg()
	  { return (LinkedOverlay)legs.get(2); }
	
	/**
	 * Starts from the first leg's first item, enabled or not, then takes any enabled item on a
	 * lower row; on ties the earlier item stays.
	 */
	public OrderItem getLowestPoint()
	  { OrderItem lowestPoint = (OrderItem)this.getFirstLeg().getChildren().first();
	     for (LinkedOverlay leg: (Iterable<LinkedOverlay>)this.getLegs())
	       { for (OrderItem order: (Iterable<OrderItem>)leg.getChildren())
		       { if ((order.isEnabled() == true) && (order.getPoint().getSecond() < lowestPoint.getPoint().getSecond()))
		           lowestPoint = order;
		       }
	       }
	     
	    return lowestPoint;
	  }
	
	/**
	 * Mirror of getLowestPoint: starts from the first leg's first item and takes any enabled item
	 * on a higher row, keeping the earlier one on ties.
	 */
	public OrderItem getHighestPoint()
      { OrderItem highestPoint = (OrderItem)this.getFirstLeg().getChildren().first();
         for (LinkedOverlay leg: (Iterable<LinkedOverlay>)this.getLegs())
	       { for (OrderItem order: (Iterable<OrderItem>)leg.getChildren())
	           { if ((order.isEnabled() == true) && (order.getPoint().getSecond() > highestPoint.getPoint().getSecond()))
	               highestPoint = order;
	           }
	       }

       return highestPoint;
      }
	
	/**
	 * Picks the enabled leg with the highest row, starting from the first leg; a leg's row is its
	 * first child's row.
	 */
	public LinkedOverlay getTopLeg()
	  {
	     LinkedOverlay pivotLeg = (LinkedOverlay)legs.first();
	  
	     for (LinkedOverlay leg: (Iterable<LinkedOverlay>)this.getLegs())
	       { if ((leg.isEnabled() == true) && (leg.getPoint().getSecond() > pivotLeg.getPoint().getSecond()))
	           pivotLeg = leg;
	       }
	   
	    return pivotLeg;
	  }
}
