package CVS.q.c.layout;

import java.awt.Rectangle;

/**
 * An overlay moved by dragging within the layout bounds. hitA or hitF arms a drag, hitB records
 * the start, hitD moves the box, and hitG moves it and ends the drag.
 */
public class DragBox extends Overlay
{
	private boolean dragging;
	private DragState dragState;
	/**
	 * The box's own bounds, separate from the layout bounds it is clamped into.
	 */
	private Rectangle bounds= new Rectangle();
	
	public DragBox()
	{
		super();
		dragging= false;
		dragState= null;
	}
	protected Rectangle getBounds()
	{
		return bounds;
	}
	/**
	 * Updates the location of this drag box, 
	 * constraining it to the layout bounds.
	 * 
	 * @param x
	 * @param y
	 * @return void
	 */
	protected void clampLocation(int x, int y)
	{
		int nx= x;
		int ny= y;
		Rectangle allocated= getLayoutBounds();
		// Right and bottom are pulled in first, then left and top, so a box larger than the area
		// ends at its left or top. Example: area x=10, w=100, box width 30, requested x=95, which
		// gives nx=80.
		if (nx+ bounds.width > allocated.x+ allocated.width)
			nx= allocated.x+ allocated.width-bounds.width;
		// Vertical limits run from allocated.y to allocated.y+ allocated.height.
		if (ny+ bounds.height > allocated.y+ allocated.height)
			ny= allocated.y+ allocated.height-bounds.height;
		if (nx < allocated.x)
			nx= allocated.x;
		if (ny < allocated.y)
			ny= allocated.y;
		bounds.setLocation(nx, ny);
	}
	/**
	 * @overridden
	 * @see Overlay#layout()
	 */
	@Override
	public void layout()
	{
		super.layout();
		// Re-clamps because the layout bounds may have changed.
		clampLocation(bounds.x, bounds.y);
	}
	/**
	 * Sets the size of this drag box and 
	 * constrains its location again.
	 * 
	 * @param width
	 * @param height
	 * @return void
	 */
	protected void resizeTo(
			int width, int height)
	{
		bounds.setSize(width, height);
		clampLocation(bounds.x, bounds.y);
	}
	/**
	 * Hit testing calculations
	 * 
	 * @param x
	 * @param y
	 * @return boolean
	 */
	private boolean containsPoint(
			int x, int y)
	{
		int left= bounds.x;
		int right= left+ bounds.width;
		int top= bounds.y;
		int bottom= top+ bounds.height;
		// The comparisons are strict, so a point on any edge does not hit.
		if (left < x)
			if (x < right)
				if (top < y)
					if (y < bottom)
						return true;
		return false;
	}
	/**
	 * @return Returns the dragging.
	 */
	protected boolean isDragging()
	{
		return dragging;
	}
	/**
	 * @overridden
	 * @see HitTester#hitA(int, int)
	 */
	@Override
	public boolean hitA(int x, int y)
	{
		dragging= containsPoint(x, y);
		return dragging;
	}
	/**
	 * @overridden
	 * @see HitTester#hitE(int, int)
	 */
	@Override
	public boolean hitE(int x, int y)
	{
		// Returns true only if a drag was armed. dragState is left as it is.
		if (dragging)
		{
			dragging= false;
			return true;
		}
		return false;
	}
	/**
	 * @overridden
	 * @see HitTester#hitF(int, int)
	 */
	@Override
	public boolean hitF(int x, int y)
	{
		dragging= containsPoint(x, y);
		return dragging;
	}
	/**
	 * @overridden
	 * @see HitTester#hitB(int, int)
	 */
	@Override
	public boolean hitB(int x, int y)
	{
		if (dragging)
		{
			// Snapshots origin and pointer so moves apply the delta from the start. Example:
			// origin 20, start 50, pointer 65 gives x=35.
			dragState= new DragState(this);
			dragState.originX= bounds.x;
			dragState.originY= bounds.y;
			dragState.startX= x;
			dragState.startY= y;
		}
		return dragging;
	}
	/**
	 * @overridden
	 * @see HitTester#hitD(int, int)
	 */
	@Override
	public boolean hitD(int x, int y)
	{
		if (dragState != null)
		{
			clampLocation(
					dragState.originX+ (x- dragState.startX), 
					dragState.originY+ (y- dragState.startY));
			return true;
		}
		return false;
	}
	/**
	 * @overridden
	 * @see HitTester#hitG(int, int)
	 */
	@Override
	public boolean hitG(int x, int y)
	{
		if (dragState != null)
		{
			clampLocation(
					dragState.originX+ (x- dragState.startX), 
					dragState.originY+ (y- dragState.startY));
			// Final clamp, then the state is dropped. hitD and hitG return false until hitB runs
			// again while dragging.
			dragState= null;
			return true;
		}
		return false;
	}
	/**
	 * @overridden
	 * @see HitTester#hitI(int, int)
	 */
	@Override
	public boolean hitI(int x, int y)
	{
		// Reports the armed state without testing the point.
		return dragging;
	}
	/**
	 * @overridden
	 * @see HitTester#hitC(int, int)
	 */
	@Override
	public boolean hitC(int x, int y)
	{
		return dragging;
	}
	/**
	 * @overridden
	 * @see HitTester#hitJ(int, int)
	 */
	@Override
	public boolean hitJ(int x, int y)
	{
		return dragging;
	}
	/**
	 * @overridden
	 * @see HitTester#hitRadius(int, int, int)
	 */
	@Override
	public boolean hitRadius(
			int x, int y, int radius)
	{
		return dragging;
	}

}
