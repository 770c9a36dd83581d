/*
 * Manages a list of OrderItem children as one overlay and adds removal of children, a paint spec
 * and a serial that subclasses supply. Setters for position, coordinates and enabled state update
 * this overlay and then pass the same value to each child, while size, point and hits are read
 * from the children. Dragging a child changes only its price row; dragging anything else moves the
 * group in both axes.
 */
package CVS.chart.overlay;

import app.trade.order.OrderLevel;
import app.trade.order.OrderSpec;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.GridMath;
import CVS.chart.ui.IntPair;
import CVS.collections.ObjectList;
import CVS.contingency.OrderType;

import java.awt.Graphics2D;

public abstract class GroupOverlay extends BaseOverlay
{
	private ObjectList children;
	private IntPair anchor;
	
	public GroupOverlay(GridDescriptor context)
	  { super(context);
	    children = new ObjectList();
	  } 
	
	/**
	 * The early return makes a second release a no-op, so the children are released once.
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
	 * Width, height and point come from the first child, so the list must not be empty when these
	 * are called.
	 */
	public int getWidth2()
	  { return ((OrderItem)children.first()).getWidth2(); }	
	public int getHeight2()
	  { return ((OrderItem)children.first()).getHeight2(); }
	
	public boolean contains(int x, int y)
	  { return hitTest(x,y) != null; }
	
	/**
	 * Returns the first child in insertion order whose bounds hold the point, or null; contains is
	 * true exactly when this finds one.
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
	public void setPosition(IntPair index)
	  { super.setPosition(index);
	    
	    for (OrderItem child: (Iterable<OrderItem>)this.children)
	    	child.setPosition(index);
	  }	
	/**
	 * The stored pair is written first, so setPosition must have been called before; then every
	 * child gets the same price index.
	 */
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
	 * Disabled children are skipped, and children added later paint over earlier ones.
	 */
	public void paint2(Graphics2D g)
	  { for (int i=0; i<children.size(); i++)
		  { OrderItem child = (OrderItem)children.get(i);
			if (child.isEnabled()) child.paint2(g);
		  }
	  }
	/**
	 * Pixels become a time index and a price index. When the dragged element is a child, only its
	 * price index changes; otherwise the whole group is moved to both indexes.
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
	      { 
	        this.setX(timeIndex);
		    this.setY(priceIndex);
		  }
	  }
		
	public abstract OrderType getStyle();
	
	public abstract OrderSpec getPaintSpec();
	public abstract void setPaintSpec(OrderSpec spec);
	
	/**
	 * The level is built from getSerial, which each subclass defines; the child starts at
	 * defaultPosition and is not yet in the list.
	 */
	public OrderItem createChild()
	  { OrderLevel level = new OrderLevel(this.getSerial());
	    OrderItem child = new OrderItem(this.getContext(),level);	    
	    child.setPosition(this.defaultPosition());
	    return child;
	  }
	/**
	 * Adding marks the item highlighted; nothing stops the same item being added twice.
	 */
	public void addChild(OrderItem item)
	  { item.setHighlighted(true);
	  
	    this.children.add(item);
	  }
	/**
	 * Clears the highlight and removes by identity, so an equal but distinct item is left in the
	 * list, whereas containsChild matches by equals.
	 */
	public void removeChild(OrderItem item)
	  { item.setHighlighted(false);
	  
	    this.children.removeIdentity(item);
	  }	
	/**
	 * Scans the whole list with equals; anything that is not an OrderItem gives false.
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
	
	public abstract void moveTo(IntPair price);
	public abstract void adjustTo(IntPair price);
	
	public abstract int getSerial();
	
	
}
