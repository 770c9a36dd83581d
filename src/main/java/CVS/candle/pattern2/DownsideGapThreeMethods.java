/*
 * Sets up the Downside Gap Three Methods panel and, whenever a chart is attached, recalculates by
 * attaching a new LowerHighPattern built on the chart's start-time series accessor.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.LowerHighPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class DownsideGapThreeMethods extends ChartPanelBase 
  {

    public DownsideGapThreeMethods()
      { 
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLDG3M");
        setDescription("Downside Gap Three Methods");
        addComponent("CDLDG3M", "Candle Pattern");
        // Colors the component keyed "CDLDG3M" with RGB (204,204,0); the key must match the one
        // added above.
        setComponentProperty("CDLDG3M", "Color", new Color(204,204,0));
    }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Returns early when there is no chart to read.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       LowerHighPattern bb = new LowerHighPattern (sa);
       setListener(bb);
      }

  }
