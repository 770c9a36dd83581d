/*
 * One order's tile on the chart: a toggle button across the top, with an edit icon and a value
 * control side by side beneath it, all moved, painted and fed mouse input together. Hover decides
 * selection, and a selected tile grows from 60x40 to 60x60 so its lower row can be reached; each
 * size change is reported through the listener's onChanged. Presses, drags and releases go to the
 * three controls in a fixed order, toggle first, and the first control that handles the event ends
 * the search. Actions from the controls come back through the notify methods to the shared
 * listener.
 */
package chart.conditionalorders;

import CVS.LifecycleObject;
import CVS.chart.InteractionMode;

import java.awt.Graphics;
import java.awt.Rectangle;

public class ConditionalOrderItem2 extends LifecycleObject
{
	private ConditionalOrderEvents listener;
	private OrderValueControl valueControl;
	private OrderEditIcon iconControl;
	private OrderToggleButton toggleControl;
    private ConditionalOrderItem order;
    private Rectangle bounds;
    private boolean selected;

	public ConditionalOrderItem2( ConditionalOrderEvents listener, ConditionalOrderItem order )
    {
		this.listener = listener;
        this.order = order;
        // Starts at 60x60 so the constructor can lay out the full height; applySize then shrinks
        // it to 60x40, because a new tile is unselected.
        this.bounds = new Rectangle(0,0,60,60);

		this.toggleControl = new OrderToggleButton(this, listener, order);
		this.iconControl = new OrderEditIcon(this, listener, order);
		this.valueControl = new OrderValueControl(this, listener, order);

		// Layout is worked out against the full 60 px height. The toggle is 60x40 at (0,0). The
		// icon is at (0,42), (60-2)/2 = 29 wide and 60-40-2 = 18 tall. The value control is at
		// (31,42) with the same size.
		this.toggleControl.setLocation(0,0);
		this.toggleControl.setSize(bounds.width, 40);

		this.iconControl.setLocation(this.toggleControl.getX(), this.toggleControl.getY() + this.toggleControl.getHeight() + 2);
		this.iconControl.setSize((bounds.width - 2) / 2, bounds.height - this.toggleControl.getHeight() - 2);

		this.valueControl.setLocation(this.iconControl.getX() + this.iconControl.getWidth() + 2, this.iconControl.getY());
		this.valueControl.setSize(this.iconControl.getWidth(), this.iconControl.getHeight());

		// Also calls onChanged on the listener, so just creating a tile already signals a change.
		applySize();
    }

	@Override
	public void release()
	{
		if( isReleased() ) return;

		toggleControl.release();
		iconControl.release();
		valueControl.release();

		// Once these are cleared, the notify methods and applySize do nothing.
		listener = null;
		order = null;

		super.release();
	}

	/**
	 * Each notify method forwards to the listener unless the tile has been released.
	 */
	final void notifyRemoved( ConditionalOrderItem order )
	{
		ConditionalOrderEvents busyListener = this.listener;
		if( busyListener == null ) return;

		busyListener.onOrderRemoved(order);
	}

	final void notifyAdded( ConditionalOrderItem order )
	{
		ConditionalOrderEvents busyListener = this.listener;
		if( busyListener == null ) return;

		busyListener.onOrderAdded(order);
	}

	final void notifyEnabled( ConditionalOrderItem order )
	{
		ConditionalOrderEvents busyListener = this.listener;
		if( busyListener == null ) return;

		busyListener.onOrderEnabled(order);
	}

	final void notifyTriggered( ConditionalOrderItem order )
	{
		ConditionalOrderEvents busyListener = this.listener;
		if( busyListener == null ) return;

		busyListener.onOrderTriggered(order);
	}

	final void notifyDisabled( ConditionalOrderItem order )
	{
		ConditionalOrderEvents busyListener = this.listener;
		if( busyListener == null ) return;

		busyListener.onOrderDisabled(order);
	}

	 public int getX()
	{
		return this.bounds.x;
	}

	 public int getY()
	{
		return this.bounds.y;
	}

	 public int getWidth()
	{
		return this.bounds.width;
	}

	 public int getHeight()
	{
		return this.bounds.height;
	}

	 public void setLocation(int x, int y )
	{
		 // Children move by the same delta, so their offsets are kept; moving a tile from (0,0) to
		 // (62,0) puts the icon at (62,42) and the value control at (93,42).
		 int dx = x - this.bounds.x;
		 int dy = y - this.bounds.y;

		 this.bounds.setLocation(x,y);

		this.toggleControl.setLocation( this.toggleControl.getX() + dx, this.toggleControl.getY() + dy );
		this.iconControl.setLocation( this.iconControl.getX() + dx, this.iconControl.getY() + dy );
		this.valueControl.setLocation( this.valueControl.getX() + dx, this.valueControl.getY() + dy );
	}

    private void applySize()
    {
        // The icon and value row begins at y+42, outside the 40 px unselected bounds, so it lies
        // inside the hit area only while the tile is selected.
        if( this.selected ) this.bounds.setSize(60,60);
		else this.bounds.setSize(60, 40 );

		ConditionalOrderEvents busyListener = this.listener;
		if( busyListener == null ) return;

		busyListener.onChanged();
    }

    public float getPreferredHeight( Graphics g )
    {
        // Fixed at 12, whatever the graphics context.
        return 12;
    }

	public void paintOverlay( Graphics g, float scale )
	{

	}

    public void paint( Graphics g, InteractionMode mode )
    {
		this.toggleControl.paint( g, mode );
		this.iconControl.paint( g, mode );
		this.valueControl.paint( g, mode );
    }

	public boolean isSelected()
	{
		return this.selected;
	}

	/**
	 * Returns true when the tile is or was selected, so callers know it may need repainting.
	 * Bounds are 40 px tall when unselected and 60 px when selected, so a pointer at y+50 does not
	 * select a resting tile but does keep a selected one selected.
	 */
	public boolean updateSelection( int mx, int my )
	{
		boolean inside = bounds.contains(mx,my);
		// Unselected with the pointer outside: no hover update and no change.
		if( !this.selected && !inside ) return false;

		boolean wasSelected = this.selected;
		this.toggleControl.updateHover( mx, my );
		this.iconControl.updateHover( mx, my );
		this.valueControl.updateHover( mx, my );

		// Leaving the bounds drops the selection: the lower controls are disabled, the tile
		// shrinks to 40 px and the method still returns true.
		this.selected = inside;
		if( this.selected != wasSelected )
		{
			// Enable/Disable the field renderers
			this.iconControl.setEnabled(this.selected);
			this.valueControl.setEnabled(this.selected);

			// Apply the correct size based on the selection state
			applySize();
		}

		return this.selected || wasSelected;
	}

	public boolean isDirty()
	{
		// Are the sub controls dirty?
		if( this.toggleControl.consumeHoverStart() ) return true;
		// Stops at the first control that reports true, so the controls after it are not queried
		// in that call.
		if( this.iconControl.consumeHoverStart() ) return true;
		if( this.valueControl.consumeHoverStart() ) return true;
		return false;
	}

	public boolean mousePressed( int mx, int my )
	{
		// Presses outside the current bounds are ignored, so the lower row takes clicks only while
		// the tile is selected.
		if( !bounds.contains(mx,my) ) return false;

		if( this.toggleControl.handleClick(mx, my) ) return true;

		if( this.iconControl.handleClick(mx, my) ) return true;

		if( this.valueControl.handleClick(mx, my) ) return true;

		return false;
	}

	public boolean isDragging()
	{
		return this.toggleControl.isPressed()
				|| this.iconControl.isPressed()
				|| this.valueControl.isPressed();
	}

	public boolean mouseDragged( int mx, int my )
	{
		if( !bounds.contains(mx,my) ) return false;

		if( this.toggleControl.pressAt(mx, my) ) return true;

		if( this.iconControl.pressAt(mx, my) ) return true;

		if( this.valueControl.pressAt(mx, my) ) return true;

		return false;
	}

	public boolean mouseReleased( int mx, int my )
	{
		// There is no bounds check here, so a release outside the tile still reaches the controls
		// as long as one of them is pressed.
		if( !isDragging() ) return false;

		if( this.toggleControl.releaseAt(mx, my) ) return true;

		if( this.iconControl.releaseAt(mx, my) ) return true;

		if( this.valueControl.releaseAt(mx, my) ) return true;

		return false;
	}
}
