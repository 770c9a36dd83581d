/*
 * Maps each IndicatorStyle2 constant to a new settings object of the matching IndicatorStyle
 * subclass, holding that class's defaults. Any other value, including null, returns null.
 */
package CVS.chart.candle;

public class ChartConditionFactory
{
	public static IndicatorStyle create(IndicatorStyle2 t)
	{
		if(t==IndicatorStyle2.LINE)
		{
			return new LineProperties();
		}
		if(t==IndicatorStyle2.STICK)
		{
			return new StickSettings();
		}
		if(t==IndicatorStyle2.POINT)
		{
			return new PointProperties();
		}
		if(t==IndicatorStyle2.CANDLE)
		{
			return new CandleProperties();
		}
		if(t==IndicatorStyle2.COLOR_CHART)
		{
			return new ColorChartSettings();
		}
		if(t==IndicatorStyle2.TRADE_SIGNAL)
		{
			return new TradeSignalSettings();
		}
		return null;
	}
}
