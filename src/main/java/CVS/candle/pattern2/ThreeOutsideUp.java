/*
 * Sets up the Three Outside Up panel and, when a chart is attached, recalculates by installing a
 * newly built ThreeOutsideUpPattern over the chart's start-time series.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.ThreeOutsideUpPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class ThreeOutsideUp extends ChartPanelBase
 {

    public ThreeOutsideUp()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDL3OU");
        setDescription("Three Outside Up");
        addComponent("CDL3OU", "Candle Pattern");
        // Type code and component key are one string, and this color call relies on that.
        setComponentProperty("CDL3OU", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Returns early when no chart is attached, before any series is read.
       if ((c = getChart()) == null)
           return;
       SeriesAccessor sa = c.getStartTime();
       
       ThreeOutsideUpPattern bb = new ThreeOutsideUpPattern (sa);
       setListener(bb);
      }

  }
