package CVS.q.c.layout;

import CVS.charting.chart.ChartPoint;
import CVS.charting.chart.ChartTheme2;
import CVS.charting.chart.FeedSubscription;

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
	 * The current ChartPoint. 
	 * 
	 * @return ChartPoint
	 */
	public ChartPoint getChart();
	/**
	 * Gets the current FeedSubscription.
	 * 
	 * @return FeedSubscription
	 */
	public FeedSubscription getAxis();
	/**
	 * Gets the current ChartTheme2.
	 * 
	 * @return ChartTheme2
	 */
	public ChartTheme2 getDataset();
	/**
	 * Requests a redraw of this Host's contents.
	 * 
	 * @return void
	 */
	public void refresh();

}
