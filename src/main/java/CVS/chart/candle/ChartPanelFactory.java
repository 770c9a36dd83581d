/*
 * Builds a new editor panel for a style object. The panel class follows the style's runtime type,
 * and the style itself goes to the panel's constructor. An unknown style or null gives null.
 */
package CVS.chart.candle;

public class ChartPanelFactory
{
	public static StylePanel createPanel(IndicatorStyle style)
	{
		if(style instanceof LineProperties)
		{
			return new LinePropertiesEditor((LineProperties)style);
		}
		if(style instanceof StickSettings)
		{
			return new StickEditor((StickSettings)style);
		}
		if(style instanceof PointProperties)
		{
			return new PointEditor((PointProperties)style);
		}
		if(style instanceof CandleProperties)
		{
			return new CandleEditor((CandleProperties)style);
		}
		if(style instanceof ColorChartSettings)
		{
			return new ColorChartPropertiesPanel((ColorChartSettings)style);
		}
		if(style instanceof TradeSignalSettings)
		{
			return new TradeSignalSettingsPanel((TradeSignalSettings)style);
		}
		return null;
	}
	
}
