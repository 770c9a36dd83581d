/*
 * Registers the Falling Three Methods panel in the patterns group and, when a chart is attached,
 * recalculates by setting a fresh HeadAndShouldersPattern over the chart's start-time series as
 * listener.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.HeadAndShouldersPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class FallingThreeMethods extends ChartPanelBase
  {

    public FallingThreeMethods()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLF3M");
        setDescription("Falling Three Methods");
        addComponent("CDLF3M", "Candle Pattern");
        // The key "CDLF3M" here must equal the one passed to addComponent just above.
        setComponentProperty("CDLF3M", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Without a chart, no detector is built or set.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       HeadAndShouldersPattern bb = new HeadAndShouldersPattern (sa);
       setListener(bb);
      }

  }
