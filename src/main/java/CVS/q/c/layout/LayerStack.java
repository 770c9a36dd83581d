package CVS.q.c.layout;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.LayoutRects;
import CVS.chart.ChartSettings2;
import CVS.charting.chart.EventBus2;
import CVS.chart.SizeProvider;
import CVS.collections.ObjectList;
import app.chart.pad2.PadTargetResolver;

import java.awt.Graphics;
import java.util.Iterator;

/**
 * Owns its layers and at most one CompositeInputHandler per Placement. release disposes the
 * handlers first, then the layers.
 */
public class LayerStack extends LifecycleObject
{
	private ObjectList layers;
	private AbstractChart region;
	private ObjectList overlays;
	private RenderContext context;
	private PadTargetResolver selector;
	
	/**
	 * Creates a new instance of LayerStack  
	 */
	public LayerStack(
			EventBus2 bus, 
			LayoutRects chart, SizeProvider axis, 
			ChartSettings2 theme, PadTargetResolver resolver)
	{
		super();
		// Layers receive this context as their host, not the stack itself.
		context= new RenderContext(this, bus, chart, axis, theme);
		layers= new ObjectList();
		overlays= new ObjectList(4);
		selector= resolver;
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
		synchronized (overlays)
		{
			for (CompositeInputHandler h 
					: (Iterable<CompositeInputHandler>)overlays)
				h.release();
			overlays.release();
		}
		synchronized (layers)
		{
			for (Layer l
					: (Iterable<Layer>)layers)
				l.release();
			layers.release();
		}
		region= null;
		context.release();
		super.release();
	}
	/**
	 * Adds a Layer to this stack of layers. If the 
	 * new layer's getHitTester() method supplies a 
	 * non-null instance of the HitTester, then the 
	 * layer is also registered with the 
	 * CompositeInputHandler of its Placement.
	 * 
	 * @param l
	 * Layer
	 * @return void
	 * @see CompositeInputHandler#addHandler(Layer)
	 */
	public void addLayer(Layer l)
	{
		layers.add(l);
		// setHost runs before setRegion. Overlay computes its layout bounds on setHost.
		l.setHost(context);
		// region is null until setChart runs. setChart then updates every layer.
		l.setRegion(region);
		if (l.getHitTester() != null)
			getOrCreateHandler(
					l.getPlacement())
					.addHandler(l);
	}
	/**
	 * @param l
	 * Layer
	 * @return void
	 */
	public void removeLayer(Layer l)
	{
		// Removed by identity, not equals. The layer is not released here.
		layers.removeIdentity(l);
		// Uses the layer's current placement, which must match the one it had when added.
		if (l.getHitTester() != null)
			getOrCreateHandler(
					l.getPlacement())
					.removeHandler(l);
	}
	/**
	 * Updates the RenderContext context object and 
	 * then synchronously lays out all Layer children. 
	 * 
	 * @param a_x
	 * @param a_y
	 * @param a_w
	 * @return void
	 */
	public void updateContext(
			int a_x, int a_y, int a_w)
	{
		context.setScale(a_x, a_y, a_w);
		// Scale is set before layout so that layers read the new values.
		synchronized (layers)
		{
			for (Layer l
					: (Iterable<Layer>)layers)
				l.layout();
		}
	}
	/**
	 * @param a_region
	 */
	public void setChart(AbstractChart a_region)
	{
		this.region= a_region;
		synchronized (layers)
		{
			for (Layer l
					: (Iterable<Layer>)layers)
				l.setRegion(region);
		}
	}
	/**
	 * Paints the Layers which have been registered 
	 * with the given stack positioning order.
	 * 
	 * @param p
	 * Placement
	 * @param g
	 * Graphics
	 * @return void
	 * @see PadTargetResolver#accepts(Layer)
	 * @see Layer#getPlacement()
	 * @see Layer#paint(Graphics)
	 */
	public void paint(Placement p, Graphics g)
	{
		synchronized (layers)
		{
			for (
					Layer l
					: (Iterable<Layer>)layers)
			{
				if (l.getPlacement() != p)
					continue;
				// Layers the selector accepts are skipped, not painted.
				if (selector.accepts(l))
					continue;
				l.paint(g);
			}
		}
	}
	/**
	 * Gets or creates the CompositeInputHandler 
	 * for the given stack positioning model.
	 * 
	 * @param m
	 * Placement
	 * @return CompositeInputHandler
	 */
	private CompositeInputHandler getOrCreateHandler(
			Placement m)
	{
		// Handlers are created lazily, one per Placement.
		synchronized (overlays)
		{
			Iterator i= overlays.iterator();
			while (i.hasNext())
			{
				CompositeInputHandler h
					= (CompositeInputHandler)i.next();
				if (h.getModel() == m)
					return h;
			}
			CompositeInputHandler h
				= new CompositeInputHandler(m);
			overlays.add(h);
			return h;
		}
	}
	/**
	 * @param m
	 * @return HitTester
	 */
	public HitTester findHandler(
			Placement m)
	{
		// Returns null when no handler exists for m, and unlike getOrCreateHandler it never
		// creates one.
		synchronized (overlays)
		{
			Iterator i= overlays.iterator();
			while (i.hasNext())
			{
				CompositeInputHandler h
					= (CompositeInputHandler)i.next();
				if (h.getModel() == m)
					return h;
			}
		}
		return null;
	}


}
