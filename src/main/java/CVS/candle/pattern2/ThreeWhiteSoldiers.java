/*
 * Declares the Three White Soldiers panel under the patterns group; recalculation attaches a
 * freshly built SixBarSwing over the chart's start-time series when a chart is present.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.SixBarSwing;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class ThreeWhiteSoldiers extends ChartPanelBase
  {

    public ThreeWhiteSoldiers()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDL3WS");
        setDescription("Three White Soldiers");
        addComponent("CDL3WS", "Candle Pattern");
        // Sets the color on the component through its type-code key.
        setComponentProperty("CDL3WS", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // With no chart attached, the method does nothing.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime(); 
       SixBarSwing bb = new SixBarSwing (sa); 
       setListener(bb);
      }

  }
