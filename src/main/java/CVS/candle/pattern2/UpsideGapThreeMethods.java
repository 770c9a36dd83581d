/*
 * Describes the Upside Gap Three Methods panel; once a chart is attached, each recalculation
 * installs a new MorningStarPattern built on the chart's start-time series accessor.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.MorningStarPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class UpsideGapThreeMethods extends ChartPanelBase 
  {

    public UpsideGapThreeMethods()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLUG3M");
        setDescription("Upside Gap Three Methods");
        addComponent("CDLUG3M", "Candle Pattern");
        // "CDLUG3M" must stay identical to the component key added on the line above.
        setComponentProperty("CDLUG3M", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Returns early without building a detector when no chart is attached.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       MorningStarPattern bb = new MorningStarPattern (sa);
       setListener(bb);
      }

  }
