/*
 * Creates a new plot item for a renderer name by exact, case-sensitive string match, passing the
 * name and the data set provider to the chosen renderer's constructor. Every call returns a fresh
 * instance, and a name that matches none of the listed names gives null.
 */
package CVS.chart;

import CVS.chart.renderer.ArrowGlyph;
import CVS.chart.renderer.AreaRenderer;
import CVS.chart.renderer.BarRenderer;
import CVS.chart.renderer.BarsDataView;
import CVS.chart.renderer.BasicLineRenderer;
import CVS.chart.renderer.BoxDataView;
import CVS.chart.renderer.BuySellRenderer;
import CVS.chart.renderer.CandleRenderer;
import CVS.chart.renderer.ChevronGlyph;
import CVS.chart.renderer.ContinuousLineRenderer;
import CVS.chart.renderer.CrossRenderer;
import CVS.chart.renderer.HighLowLineView;
import CVS.chart.renderer.LineView;
import CVS.chart.renderer.PointFigureColumn;
import CVS.chart.renderer.StickRenderer;
import CVS.chart.renderer.StickView;
import CVS.chart.renderer.StrokedLineRenderer;

/**
 * An factory to get data views.
 */
public class ChartRendererFactory {

    /**
     * Creates a data view for given name and data set provider.
     * @param renderName Renderer name.
     * @param provider Data set provider. 
     * @return Data view for given name and data set provider.
     */
    public static PlotItem createRenderer(String renderName, DataSetProvider provider) {
    	// renderName must not be null, since equals is called on it; "lines", for example, differs
    	// in case from "Lines" and falls through to null.
    	if (renderName.equals("Lines")) {
    		return new StrokedLineRenderer(renderName, provider);
    	} else if (renderName.equals("Line Segments")) {
    		return new LineView(renderName, provider);
    	} else if (renderName.equals("Multicolor Lines")) {
    		return new ContinuousLineRenderer(renderName, provider);
    	} else if (renderName.equals("Area")) {
    		return new AreaRenderer(renderName, provider);
    	} else if (renderName.equals("Multicolor Area")) {
    		return new BasicLineRenderer(renderName, provider);
    	} else if (renderName.equals("Bars")) {
    		return new BarsDataView(renderName, provider);
    	} else if (renderName.equals("Sticks")) {
    		return new StickRenderer(renderName, provider);
    	} else if (renderName.equals("High Low Sticks")) {
    		return new StickView(renderName, provider);
    	} else if (renderName.equals("High Low Lines")) {
    		return new HighLowLineView(renderName, provider);
    	} else if (renderName.equals("Points")) {
    		return new CrossRenderer(renderName, provider);
    	} else if (renderName.equals("Candles")) {
    		return new CandleRenderer(renderName, provider);
    	} else if (renderName.equals("Points And Figure")) {
    		return new PointFigureColumn(renderName, provider);
    	} else if (renderName.equals("Down Arrow")) {
    		return new ArrowGlyph(renderName,provider);
    	} else if (renderName.equals("Up Arrow")) {
    		return new BarRenderer(renderName,provider);
    	} else if (renderName.equals("Trades")) {
    		return new BuySellRenderer(renderName,provider);
    	} else if (renderName.equals("Candle Pattern")) {
    		return new BoxDataView(renderName,provider);
    	} else if (renderName.equals("Left Arrow")) {
    		return new ChevronGlyph(renderName,provider);
    	} 
    	// Any unmatched name ends here, so callers must handle a null result.
    	return null;
    }

}
