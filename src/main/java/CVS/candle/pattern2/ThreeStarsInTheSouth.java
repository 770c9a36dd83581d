/*
 * Registers the Three Stars In The South panel and, on each recalculation with a chart present,
 * attaches a new RisingChannelPattern that reads the chart's start-time series accessor.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.RisingChannelPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class ThreeStarsInTheSouth extends ChartPanelBase 
  {
 
    public ThreeStarsInTheSouth()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDL3SS");
        setDescription("Three Stars In The South");
        addComponent("CDL3SS", "Candle Pattern");
        // The key "CDL3SS" has to match the one passed to addComponent just above.
        setComponentProperty("CDL3SS", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Exits before building anything when there is no chart.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       RisingChannelPattern bb = new RisingChannelPattern(sa);
       setListener(bb);
      }

  }
