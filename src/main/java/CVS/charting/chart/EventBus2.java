package CVS.charting.chart;

/**
 * Carries a chart's repaint requests to whoever draws it.
 */
public interface EventBus2
{
	/**
	 * Asks for the chart to be drawn again.
	 */
	public void fireRepaint();
}
