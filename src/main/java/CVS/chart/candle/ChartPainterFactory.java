/*
 * Picks the painter for a style object by testing its runtime type in a fixed order, and returns
 * null for an unmatched style or null. Every style of one kind is painted by the same painter
 * object, and the style is passed to paint on each call.
 */
package CVS.chart.candle;

public class ChartPainterFactory
{
	/**
	 * Each painter is created once when the class loads and shared by every caller.
	 */
	private static final LineIconPainter linePainter = new LineIconPainter();
	private static final BarRenderer stickPainter = new BarRenderer();
	private static final DotRenderer pointPainter = new DotRenderer();
	private static final ColorBarPainter candlePainter = new ColorBarPainter();
	private static final ColorChartPainter colorChartPainter = new ColorChartPainter();
	private static final TradeSignalPainter tradeSignalPainter = new TradeSignalPainter();
	
	public static CandlePainterBase getPainter(IndicatorStyle style)
	{
		if(style instanceof LineProperties)
		{
			return linePainter;
		}
		if(style instanceof StickSettings)
		{
			return stickPainter;
		}
		if(style instanceof PointProperties)
		{
			return pointPainter;
		}
		if(style instanceof CandleProperties)
		{
			return candlePainter;
		}
		if(style instanceof ColorChartSettings)
		{
			return colorChartPainter;
		}
		if(style instanceof TradeSignalSettings)
		{
			return tradeSignalPainter;
		}
		return null;
	}
}
