package CVS.q.c.layout;

import CVS.chart.AbstractChart;

import java.awt.Graphics;

/**
 * This interface defines the basic set of operations 
 * a class should support in order to be managed on a 
 * LayerStack's list.
 */
public interface Layer
{
	/**
	 * Sets the ChartHost.
	 * 
	 * @param h
	 * ChartHost
	 * @return void
	 */
	public void setHost(ChartHost h);
	/**
	 * Release all objects.
	 * 
	 * @return void
	 */
	public void release();
	/**
	 * Gets the stack positioning for 
	 * this layer.
	 * 
	 * @return Placement
	 */
	public Placement getPlacement();
	/**
	 * @param a_region
	 */
	public void setRegion(AbstractChart a_region);
	/**
	 * Syncs this Layers's data with 
	 * the stacks RenderContext.
	 * 
	 * @return void
	 */
	public void layout();
	/**
	 * Renders the painting for this 
	 * Layer.
	 * 
	 * @param g
	 * @return void
	 */
	public void paint(Graphics g);
	/**
	 * Returns the HitTester for this 
	 * Layer. May return null, which 
	 * prevents this Layer from being 
	 * added to the CompositeInputHandler 
	 * for this Layer's Placement model.
	 * 
	 * @return HitTester
	 */
	public HitTester getHitTester();

}
