/*
 * Lays out one tile per order in a horizontal row and routes painting and mouse input to the
 * tiles. Orders come from an internal sorted list. rebuildItems discards all tiles, recreates them
 * with each one reporting through a forwarder to the outside listener, and then recomputes the row
 * bounds. updateHover sets the active flag, which gates the press and drag handlers and is what
 * the dragging, pointer-over and armed queries return. The paint, measure and mouse methods check
 * enabled and visible first, except finishDrag, which checks only enabled.
 */
package chart.conditionalorders;

import CVS.LifecycleObject;
import CVS.chart.Direction;
import CVS.chart.InteractionMode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.xml.XmlNode;

import java.awt.Graphics;
import java.awt.Rectangle;

public class ConditionalOrderPanel extends LifecycleObject 
{
	private boolean enabled;
	private boolean visible;
	/**
	 * While pinned is true, visible cannot be turned off.
	 */
	private boolean pinned;
	
	// Bounding rectangle of all items
	private Rectangle bounds;

	// State
	private boolean active;
	
	// Current chart scale
	private float scale;

	// All items that get displayed
	private ObjectList items;
	
	// External access
	private ConditionalOrderListener2 listener;

	/**
	 * Source of orders for rebuildItems; tiles follow its sorted order.
	 */
	private ConditionalOrderList orderList;
	/**
	 * Passed to every tile as its listener, so tile events reach the outside listener through it.
	 */
	private ConditionalOrderForwarder forwarder;

	public ConditionalOrderPanel( ConditionalOrderListener2 listener2 )
	{
		this.listener = listener2;

		orderList = new ConditionalOrderList(this);
		forwarder = new ConditionalOrderForwarder(this, listener2);
		items = new ObjectList(orderList.size());
		bounds = new Rectangle();
		
		// The order list is still empty here, so this leaves no tiles and bounds of 0x0.
		rebuildItems();
		
		this.enabled = true;
		this.visible = true;
		this.pinned = true;
	}
	
	@Override
	public void release()
	{
		if( isReleased() ) return;
		
		for( int i=0; i<items.size(); i++ )
		{
			ConditionalOrderItem2 item = (ConditionalOrderItem2) items.get(i);
			item.release();
		}
		items.release();
		
		forwarder.release();
		listener = null;
		
		super.release();
	}
	
	public void setEnabled(boolean enabled )
	{
		this.enabled = enabled;
	}
	
	public boolean isEnabled()
	{
		return this.enabled;
	}	

	public void setVisible( boolean on )
	{
		// With pinned true, setVisible(false) leaves visible true.
		this.visible = on || this.pinned;
	}
	
	public void setPinned( boolean flag )
	{
		this.pinned = flag;
		// Unpinning never hides the panel; it only stops blocking a later setVisible(false).
		this.visible = this.visible || this.pinned;
	}
	
	public int getX()
	{
		return bounds.x;
	}
	
	public int getY()
	{
		return bounds.y;
	}
	
	public int getWidth()
	{
		return bounds.width;
	}
	
	public int getHeight()
	{
		return bounds.height;
	}


	
	public int getMinX()
	{
		return bounds.x;
	}

	public int getMinY()
	{
		return bounds.y;
	}
	
	public int getBoundsWidth()
	{
		return bounds.width;
	}	
	
	/**
	 * Gives 0 when there are no tiles.
	 */
	public int getMaxItemHeight()
	{
		int height = 0;
		for( int i=0; i<items.size(); i++ )
		{
			ConditionalOrderItem2 item = (ConditionalOrderItem2) items.get(i); 
			height = Math.max(height, item.getHeight());
		}
		return height;
	}

	public void setLocation(int x, int y)
	{
		// Tiles shift by the same delta, so their places in the row are kept.
		int dx = x - bounds.x;
		int dy = y - bounds.y;
		
		bounds.setLocation(x, y);
		for( int i=0; i<items.size(); i++ )
		{
			ConditionalOrderItem2 item = (ConditionalOrderItem2) items.get(i);
			item.setLocation( item.getX() + dx, item.getY() + dy );
		}
	}
	
	public int getSpan(Direction orientation)
	{
		// Horizontal directions measure span along the width and thickness across the height; all
		// other directions swap the two.
		if( orientation == Direction.LEFT_TO_RIGHT || orientation == Direction.RIGHT_TO_LEFT )
			return bounds.width;
		return bounds.height;
	}
	
	public int getThickness(Direction orientation)
	{
		if( orientation == Direction.LEFT_TO_RIGHT || orientation == Direction.RIGHT_TO_LEFT )
			return bounds.height;
		return bounds.width;
	}


	private Direction orientation = Direction.LEFT_TO_RIGHT;
	public void setOrientation(Direction value)
	{
		this.orientation = value;	
	}
	
	public void paint(Graphics g, InteractionMode mode)
	{
		if( !enabled || !visible ) return;

		// Paint all items in the panel
		for( int i=0; i<items.size(); i++ )
		{
			ConditionalOrderItem2 item = (ConditionalOrderItem2) items.get(i);
			// Each tile's overlay is drawn before its own content, using the scale last given to
			// setScale.
			item.paintOverlay( g, this.scale );
			item.paint( g, mode );
		}
	}
	
	public void setScale(float value)
	{
		this.scale = value;	
	}
	
	public float measureHeight( Graphics g )
	{
		// NaN when disabled, hidden or empty; otherwise the smallest preferred height among the
		// tiles, which is 12 for tiles as they are now.
		if( !enabled || !visible ) return Float.NaN;

		float height = Float.NaN;
		for( int i=0; i<items.size(); i++ )
		{
			ConditionalOrderItem2 item = (ConditionalOrderItem2) items.get(i);
			if( i == 0 )
				height = item.getPreferredHeight(g);
			else
				height = Math.min( height, item.getPreferredHeight(g) );
		}
		return height;
	}
	
	public boolean isActive()
	{
		return this.active;
	}
	
	public boolean updateHover(int mx, int my)
	{
		if( !enabled || !visible ) return false;
		
		boolean pressed = false;
		for( int i=0; i<items.size(); i++ )
		{
			ConditionalOrderItem2 item = (ConditionalOrderItem2) items.get(i);
			// Called for every tile before its state is read, so all tiles update even after a
			// selected one is found.
			item.updateSelection(mx, my);
			pressed = pressed || item.isSelected();
		}
		// Records whether any tile is selected; mousePressed and mouseDragged act only while this
		// is true.
		this.active = pressed;
		return pressed;
	}
	
	public boolean finishDrag()
	{
		if( !enabled ) return false;
		
		if( this.active )
		{
			this.active = false;
			for( int i=0; i<items.size(); i++ )
			{
				ConditionalOrderItem2 item = (ConditionalOrderItem2) items.get(i);
				// The result is discarded; the call only makes each tile query its controls.
				item.isDirty();
			}
			return true;
		}
		return false;
	}
	
	public boolean mousePressed(final int mx, final int my)
	{
		if( !enabled || !visible || !this.active )
			return false;
		
		for( int i=0; i<items.size(); i++ )
		{
			ConditionalOrderItem2 item = (ConditionalOrderItem2) items.get(i);
			item.mouseDragged(mx, my);
		}
		return true;
	}
	
	public boolean mouseDragged(final int mx, final int my)
	{
		if( !enabled || !visible || !this.active )
			return false;
		
		for( int i=0; i<items.size(); i++ )
		{
			ConditionalOrderItem2 item = (ConditionalOrderItem2) items.get(i);
			item.mouseReleased(mx, my);
		}
		return true;
	}
	
	public boolean hitTest(final int mx, final int my)
	{
		if( !enabled || !visible )
			return false;
		
		for( int i=0; i<items.size(); i++ )
		{
			ConditionalOrderItem2 item = (ConditionalOrderItem2) items.get(i);
			// Stops at the first tile that handles the press.
			if( item.mousePressed(mx, my) )
				return true;
		}
		return false;
	}
	
	public boolean isDragging(int mx, int my)
	{
		if( !enabled || !visible )
			return false;
		
		// The coordinates are not used; as in isPointerOver and isArmed, the answer is the active
		// flag from the last hover update.
		return this.active;
	}
	
	public boolean isPointerOver(int mx, int my)
	{
		if( !enabled || !visible )
			return false;
		
		return this.active;
	}
	
	public boolean isArmed(int mx, int my, int tolerance)
	{
		if( !enabled || !visible )
			return false;
		
		return this.active;
	}
	
	// -----------------------------------------------------------------
	// ConditionalOrderPanel
	// -----------------------------------------------------------------

	public void setSorter( ObjectListView order )
	{
		// Only reorders the list; tiles are not rebuilt until rebuildItems runs, as it does in
		// onOrderAdded and onOrderRemoved.
		orderList.setSorter(order);
	}

	public void onOrderAdded( ConditionalOrderItem order )
	{
		// Tiles are rebuilt from the order list before onChanged goes to the listener.
		rebuildItems();
		notifyListener();
	}

	public void onOrderRemoved( ConditionalOrderItem order )
	{
		rebuildItems();
		notifyListener();
	}

	public void notifyListener()
	{
		ConditionalOrderListener2 busyListener = this.listener;
		if( busyListener == null ) return;

		busyListener.onChanged();
	}

	public void rebuildItems()
	{
		for( int i=0; i<items.size(); i++ )
		{
			ConditionalOrderItem2 item = (ConditionalOrderItem2) items.get(i);
			// Old tiles are released before new ones are made, and each new tile's constructor
			// sends onRefresh through the forwarder.
			item.release();
		}
		items.clear();

		for( int i=0; i<orderList.size(); i++ )
		{
			ConditionalOrderItem order = orderList.getOrder(i);
			ConditionalOrderItem2 item = new ConditionalOrderItem2(forwarder, order);
			items.add(item);
		}

		// Bind the symbols together
		bounds.width = 0;
		bounds.height = 0;
		// Tiles are placed left to right from bounds.x with 2 px gaps; three unselected 60x40
		// tiles land at offsets 0, 62 and 124, giving a width of 184 and a height of 40.
		for( int i=0; i<items.size(); i++ )
		{
			ConditionalOrderItem2 item = (ConditionalOrderItem2) items.get(i);
			if( bounds.width > 0 )
				bounds.width += 2; // spacing between symbols
			item.setLocation( bounds.x + bounds.width, bounds.y );
			bounds.width += item.getWidth();
			bounds.height = Math.max( bounds.height, item.getHeight() );
		}
	}
	
	public void restoreState(XmlNode cfg)
	{
		orderList.restoreState(cfg);		
	}
	
	public void saveState(XmlNode cfg)
	{
		orderList.saveState(cfg);
		rebuildItems();
	}

}
