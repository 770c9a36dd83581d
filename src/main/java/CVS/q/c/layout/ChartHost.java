package CVS.q.c.layout;

import CVS.chart.LayoutRects;
import CVS.chart.ChartSettings2;
import CVS.chart.SizeProvider;

/**
 * Context that a LayerStack shares with its 
 * contained Layer elements.
 */
public interface ChartHost
{
	/**
	 * Drawing offset, as last set on the 
	 * LayerStack's context.
	 * 
	 * @return int
	 */
	public int getOffset();
	/**
	 * The current LayoutRects. 
	 * 
	 * @return LayoutRects
	 */
	public LayoutRects getChart();
	/**
	 * Gets the current SizeProvider.
	 * 
	 * @return SizeProvider
	 */
	public SizeProvider getAxis();
	/**
	 * Gets the current ChartSettings2.
	 * 
	 * @return ChartSettings2
	 */
	public ChartSettings2 getDataset();
	/**
	 * Requests a redraw of this Host's contents.
	 * 
	 * @return void
	 */
	public void refresh();

}
