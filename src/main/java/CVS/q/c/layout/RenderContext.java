package CVS.q.c.layout;

import CVS.LifecycleObject;
import CVS.chart.LayoutRects;
import CVS.chart.ChartSettings2;
import CVS.charting.chart.EventBus2;
import CVS.chart.SizeProvider;

import java.util.Objects;

/**
 * @see ChartHost
 */
class RenderContext extends LifecycleObject
implements ChartHost
{
	/**
	 * The ChartHost of one LayerStack. The stack argument is only null-checked, not kept.
	 */
	private EventBus2 bus;
	private LayoutRects point;
	private SizeProvider feed;
	private int scaleX, scaleY, offset;
	private ChartSettings2 theme;
	
	/**
	 * Creates a new instance of RenderContext
	 * 
	 * @param bus
	 * EventBus2
	 * @param point
	 * LayoutRects
	 * @param feed
	 * SizeProvider
	 * @param theme
	 * ChartSettings2
	 */
	public RenderContext(
			LayerStack a_stack, 
			EventBus2 bus, LayoutRects point,
			SizeProvider feed, ChartSettings2 theme)
	{
		super();
		Objects.requireNonNull(a_stack);
		this.bus= bus;
		this.point= point;
		this.feed= feed;
		this.theme= theme;
		// Defaults before the first setScale are scaleX 1, scaleY 0 and offset 0.
		scaleX= 1; scaleY= 0; offset= 0;
	}
	/**
	 * Nulls the LayoutRects, SizeProvider, 
	 * EventBus2 and ChartSettings2 references and 
	 * calls super.release().
	 * 
	 * @overridden
	 * @see LifecycleObject#release()
	 */
	@Override
	public void release() 
	{
		if (isReleased2())
			return;
		point= null;
		feed= null;
		bus= null;
		theme= null;
		super.release();
	}
	/**
	 * @overridden
	 * @see ChartHost#getChart()
	 */
	@Override
	public LayoutRects getChart()
	{
		return point;
	}
	/**
	 * @overridden
	 * @see ChartHost#getAxis()
	 */
	@Override
	public SizeProvider getAxis()
	{
		return feed;
	}
	/**
	 * @overridden
	 * @see ChartHost#getDataset()
	 */
	@Override
	public ChartSettings2 getDataset()
	{
		// Returns the theme given to the constructor, or null after release.
		return theme;
	}
	/**
	 * @overridden
	 * @see ChartHost#getOffset()
	 */
	@Override
	public int getOffset()
	{
		return offset;
	}
	/**
	 * Outside layers call this method when they've 
	 * been informed that the scaling parameters 
	 * have changed.
	 * 
	 * @param x
	 * int
	 * @param y
	 * int
	 * @param w
	 * int
	 * @return void
	 */
	public void setScale(
			int x, int y, int w)
	{
		scaleX= x;
		scaleY= y;
		// w becomes the value that getOffset returns.
		offset= w;
	}
	/**
	 * @overridden
	 * @see ChartHost#refresh()
	 */
	@Override
	public void refresh()
	{
		// No repaint is requested once released, since bus is null then.
		if (bus != null)
			bus.fireRepaint();
	}

}
