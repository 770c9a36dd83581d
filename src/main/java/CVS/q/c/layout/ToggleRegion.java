/*
 * Overlay that keeps one pressed flag, set from isInside, and calls onActivate or onDeactivate
 * when that flag changes. Subclasses supply the inside test and both reactions.
 */
package CVS.q.c.layout;

public class ToggleRegion extends Overlay
{
	private boolean pressed= false;
	public ToggleRegion()
	{
		super();
	}
	/**
	 * @overridden
	 * @see LifecycleObject#release()
	 */
	@Override
	public void release() 
	{
		if (isReleased2())
			return;
		pressed= false;
		super.release();
	}
	protected boolean isInside(int x, int y)
	{
		return false; // subclass responsibility
	}
	protected void onActivate()
	{
		// subclass responsibility
	}
	protected void onDeactivate()
	{
		// subclass responsibility
	}
	@Override
	public boolean hitA(int x, int y)
	{
		boolean b= pressed;
		pressed= isInside(x, y);
		if (pressed!= b)
			if (pressed)
				onActivate();
			else
				onDeactivate();
		// Returns true if the flag was set before or is set now. Example: it was pressed and the
		// point is now outside, so onDeactivate runs and the event is still claimed.
		return pressed || b;
	}
	@Override
	public boolean hitE(int x, int y)
	{
		if (pressed)
		{
			pressed= false;
			onDeactivate();
			return true;
		}
		return false;
	}
	@Override
	public boolean hitF(int x, int y)
	{
		// Sets the flag without calling onActivate or onDeactivate.
		pressed= isInside(x, y);
		return pressed;
	}
	@Override
	public boolean hitB(int x, int y)
	{
		return pressed;
	}
	@Override
	public boolean hitI(int x, int y)
	{
		return pressed;
	}
	@Override
	public boolean hitC(int x, int y)
	{
		return pressed;
	}
	@Override
	public boolean hitJ(int x, int y)
	{
		return pressed;
	}
	@Override
	public boolean hitRadius(int x, int y, int a_radius)
	{
		return pressed;
	}

}
