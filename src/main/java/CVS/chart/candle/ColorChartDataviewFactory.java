/*
 * Creates the plot item that draws an indicator in a given style, and passes the data set and
 * formula context to it. The item class follows the style's runtime type.
 */
package CVS.chart.candle;

import CVS.chart.DataSetProvider;
import CVS.chart.PlotItem;
import CVS.indicator.formula.FunctionContext;

//=================================
/**
 * ColorChartDataviewFactory
 */
//=================================
public class ColorChartDataviewFactory
{
	public static PlotItem create(IndicatorStyle style, DataSetProvider dataSource, FunctionContext df)
	{
		if(style instanceof LineProperties)
		{
			return new LineRenderer((LineProperties)style, dataSource, df);
		}
		if(style instanceof StickSettings)
		{
			return new StickSeries((StickSettings)style, dataSource, df);
		}
		if(style instanceof PointProperties)
		{
			return new PointRenderer((PointProperties)style, dataSource, df);
		}
		if(style instanceof CandleProperties)
		{
			return new CandleRenderer((CandleProperties)style, dataSource, df);
		}
		if(style instanceof ColorChartSettings)
		{
			return new ColorChartDataview((ColorChartSettings)style, dataSource, df);
		}
		if(style instanceof TradeSignalSettings)
		{
			return new TradeSignalSeries((TradeSignalSettings)style, dataSource, df);
		}
		// An unknown or null style falls back to a default line item instead of null, so this
		// method always returns a plot item.
		return createDefault(dataSource, df);
	}
	
	/**
	 * Builds a line renderer with a fresh LineProperties, holding the defaults of that class.
	 */
	public static PlotItem createDefault(DataSetProvider dataSource, FunctionContext df)
	{
		return new LineRenderer(new LineProperties(), dataSource, df);
	}
}
