package CVS.q.c.layout;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.LayoutRects;
import app.chart.side.Side;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Base layer drawn ON_THE_TOP whose hit callbacks all return false. Subclasses override what they
 * need.
 */
public class Overlay extends LifecycleObject
implements Layer, HitTester
{
	private AbstractChart region= null;
	private ChartHost host= null;
	private Rectangle layoutBounds= new Rectangle();
	
	/**
	 * Creates a new instance of Overlay  
	 */
	public Overlay()
	{
		super();
	}
	/**
	 * @overridden
	 * @see Layer#setHost(ChartHost)
	 */
	@Override
	public void setHost(ChartHost c)
	{
		host= c;
		// Bounds are recomputed at once. Nothing changes while the host or its chart is null.
		updateLayoutBounds();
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
		host= null;
		region= null;
		super.release();
	}
	/**
	 * Allows a specific overlay object to modify the 
	 * stack positioning.
	 * 
	 * @return Placement
	 * @see Placement
	 */
	@Override
	public Placement getPlacement()
	{
		return Placement.ON_THE_TOP;
	}
	/**
	 * @overridden
	 * @see Layer#setRegion(AbstractChart)
	 */
	@Override
	public void setRegion(AbstractChart c)
	{
		region= c;
	}
	/**
	 * Gets the AbstractChart region object.
	 * 
	 * @return AbstractChart
	 */
	protected AbstractChart getRegion()
	{
		return region;
	}
	/**
	 * Gets the ChartHost to relay back events to.
	 * 
	 * @return ChartHost
	 * @see ChartHost#refresh()
	 */
	protected ChartHost getHost()
	{
		return host;
	}
	/**
	 * Layout bounds are those of the chart, 
	 * reduced by its two horizontal insets.
	 * 
	 * @return Rectangle
	 */
	protected Rectangle getLayoutBounds()
	{
		// The same instance is returned each time and is updated in place by updateLayoutBounds.
		return layoutBounds;
	}
	/**
	 * Sets the layoutBounds based on the ChartHost's 
	 * current chart.
	 * 
	 * @return void
	 */
	protected void updateLayoutBounds()
	{
		if (host == null)
			return;
		LayoutRects c= host.getChart();
		// Keeps the previous layout bounds when no chart is present.
		if (c== null)
			return;
		Rectangle bounds= c.getBounds();
		int offsetx= c.getLeftMargin();
		int offsetw= c.getRightMargin();
		int x;
		{
			// Right-side charts offset by the leading inset, others by the trailing inset.
			if (Side.isRight(c.getMode()))
				x= bounds.x+ offsetx;
			else
				x= bounds.x+ offsetw;
		}
		// The width loses both insets. Bounds width 200 with insets 10 and 30 gives 160.
		int w= bounds.width-offsetx-offsetw;
		int y= bounds.y;
		int h= bounds.height;
		{
			// Clamped at 0, so insets wider than the chart give an empty area rather than a
			// negative one.
			if (w< 0)
				w= 0;
			if (h< 0)
				h= 0;
		}
		layoutBounds.setBounds(x, y, w, h);
	}
	/**
	 * @overridden
	 * @see Layer#layout()
	 */
	@Override
	public void layout()
	{
		updateLayoutBounds();
	}
	/**
	 * @overridden
	 * @see Layer#paint(Graphics)
	 */
	@Override
	public void paint(Graphics g)
	{
	}
	/**
	 * @overridden
	 * @see Layer#getHitTester()
	 */
	@Override
	public HitTester getHitTester()
	{
		// Non-null unless overridden, so addLayer registers the overlay for input.
		return this;
	}
	/**
	 * @overridden
	 * @see HitTester#hitA(int, int)
	 */
	@Override
	public boolean hitA(int x, int y)
	{
		return false; // subclass responsibility
	}
	/**
	 * @overridden
	 * @see HitTester#hitE(int, int)
	 */
	@Override
	public boolean hitE(int x, int y)
	{
		return false; // subclass responsibility
	}
	/**
	 * @overridden
	 * @see HitTester#hitF(int, int)
	 */
	@Override
	public boolean hitF(int x, int y)
	{
		return false; // subclass responsibility
	}
	/**
	 * @overridden
	 * @see HitTester#hitB(int, int)
	 */
	@Override
	public boolean hitB(int x, int y)
	{
		return false; // subclass responsibility
	}
	/**
	 * @overridden
	 * @see HitTester#hitD(int, int)
	 */
	@Override
	public boolean hitD(int x, int y)
	{
		return false; // subclass responsibility
	}
	/**
	 * @overridden
	 * @see HitTester#hitG(int, int)
	 */
	@Override
	public boolean hitG(int x, int y)
	{
		return false; // subclass responsibility
	}
	/**
	 * @overridden
	 * @see HitTester#hitI(int, int)
	 */
	@Override
	public boolean hitI(int x, int y)
	{
		return false; // subclass responsibility
	}
	/**
	 * @overridden
	 * @see HitTester#hitC(int, int)
	 */
	@Override
	public boolean hitC(int x, int y)
	{
		return false; // subclass responsibility
	}
	/**
	 * @overridden
	 * @see HitTester#hitJ(int, int)
	 */
	@Override
	public boolean hitJ(int x, int y)
	{
		return false; // subclass responsibility
	}
	/**
	 * @overridden
	 * @see HitTester#hitRadius(int, int, int)
	 */
	@Override
	public boolean hitRadius(int x, int y, int r)
	{
		return false; // subclass responsibility
	}
	/**
	 * Calls the refresh() method on the ChartHost.
	 * 
	 * @return void
	 */
	protected void notifyHost()
	{
		// Does nothing before setHost or after release.
		if (host != null)
			host.refresh();
	}

}
