/*
 * Groups OrderItem children under one overlay. The position, coordinate and enabled setters update
 * this overlay's own state and then forward the same value to each child, while width, height,
 * point and hit tests are read from the children. Dragging one of the children changes only that
 * child's price row; dragging anything else moves the whole group in both axes. Subclasses supply
 * the description, style and moveTo/adjustTo behaviour.
 */
package CVS.chart.overlay;

import app.trade.order.OrderLevel;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.GridMath;
import CVS.chart.ui.IntPair;
import CVS.collections.ObjectList;
import CVS.contingency.OrderType;

import java.awt.Graphics2D;

public abstract class CompositeOverlay extends BaseOverlay 
{
	private ObjectList children;
	private IntPair anchor;
	
	public CompositeOverlay(GridDescriptor context)
	  { super(context);
	    children = new ObjectList();
	  } 
	
	/**
	 * The early return makes a second release do nothing, so the child list is released only once.
	 */
	public void release()
	  { if (this.isReleased2()) return;
	    this.children.release(); 
	    super.release(); 
	  }
	
	public void moveBy(int step, int delta)
	  { for (int i=0; i<children.size(); i++)
		   { OrderItem child = (OrderItem)children.get(i);
		     child.moveBy(step,delta);
		   }
	  }
	/**
	 * Width, height and point are taken from the first child, so at least one child must have been
	 * added first.
	 */
	public int getWidth2()
	  { return ((OrderItem)children.first()).getWidth2(); }
	
	public int getHeight2()
	  { return ((OrderItem)children.first()).getHeight2(); }
	
	public boolean contains(int x, int y)
	  { return hitTest(x,y) != null; }
	
	/**
	 * Returns the first child, in insertion order, whose bounds hold the point, or null when none
	 * does; contains relies on this.
	 */
	public OverlayElement hitTest(int x, int y)
	  {
	    for (int i=0; i<children.size(); i++)
	    	{ OrderItem child = (OrderItem)children.get(i);
	    	
	    	  if (child.contains(x,y)) return child;
	    	}
	    return null;
	  }
	
	
	public IntPair getPoint()
	  { return ((OrderItem)children.first()).getPoint(); }	
	/**
	 * This overlay stores the given pair itself, and every child is handed the same reference.
	 */
	public void setPosition(IntPair index)
	  { super.setPosition(index);
	    
	    for (OrderItem child: (Iterable<OrderItem>)this.children)
	    	child.setPosition(index);
	  }	
	public void setY(int selectionPrice)
	  { super.setY(selectionPrice);
	  
	    for (OrderItem child: (Iterable<OrderItem>)this.children)
	    	child.setY(selectionPrice);
	  }	 
	public void setX(int selectionTime)
	  { super.setX(selectionTime);
	    
	    for (OrderItem child: (Iterable<OrderItem>)this.children)
	    	child.setX(selectionTime);
	  }	
	public void setEnabled(boolean state)
	  { super.setEnabled(state);
	  
		  for (OrderItem child: (Iterable<OrderItem>)this.getChildren())
			  child.setEnabled(state);
	  }	
	
	/**
	 * Paints in insertion order and skips disabled children, so later children draw over earlier
	 * ones.
	 */
	public void paint2(Graphics2D g)
	  { for (int i=0; i<children.size(); i++)
		  { OrderItem child = (OrderItem)children.get(i);
			if (child.isEnabled()) child.paint2(g);
		  }
	  }
	/**
	 * Pixel arguments are converted to a time index and a price index first. A dragged child keeps
	 * its time and takes only the new price index; any other element moves the group to both
	 * indexes.
	 */
	public void drag(OverlayElement child, int gridStep, int gridDelta)
	  { 
		GridDescriptor context = this.getContext(); 
		
	    int timeIndex = GridMath.xToIndex(gridStep,context);
	    int priceIndex = GridMath.yToIndex(gridDelta,context);
	    
	    if (this.containsChild(child))
		  { OrderItem item = (OrderItem)child;
			item.setY(priceIndex);
		  }
	    else
	      { this.setX(timeIndex);
		    this.setY(priceIndex);
		  }
	  }
	
	public  abstract String describe(); 
	
	public abstract OrderType getStyle();
	
	/**
	 * The new child gets an OrderLevel built from this overlay's serial and starts at
	 * defaultPosition, which is 0,0 unless overridden; it is not in the list until addChild is
	 * called.
	 */
	public OrderItem createChild()
	  { OrderItem child = new OrderItem(this.getContext(),new OrderLevel(this.getSerial()));
	    child.setPosition(this.defaultPosition());
	    return child;
	  }
	public void addChild(OrderItem item)
	  { item.setHighlighted(true);
	  
	    this.children.add(item);
	  }
	/**
	 * Matches by equals and scans the whole list even after a hit; an argument that is not an
	 * OrderItem always gives false.
	 */
	public boolean containsChild(OverlayElement child)
	  { boolean value = false;
	  
	    if (child instanceof OrderItem)
	    	{ OrderItem item = (OrderItem)child;
	    	
			  for (OrderItem child2: (Iterable<OrderItem>)this.getChildren())
			  	if (item.equals(child2)) value=true;
			}
	    
	    return value;
	  }
	public ObjectList getChildren()
	  { return children; }
	
	public void setAnchor(IntPair value)
	  { anchor = value; }
	public IntPair getAnchor()
	  { return anchor; }
	/**
	 * Takes the other composite's point, which is its first child's pair, and its enabled flag,
	 * both through this overlay's forwarding setters.
	 */
	public void copyFrom(CompositeOverlay composite)
	  { 
	    this.setPosition(composite.getPoint());
		this.setEnabled(composite.isEnabled());
	  }
	public abstract void moveTo(IntPair price);
	public abstract void adjustTo(IntPair price);
}
