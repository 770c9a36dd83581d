/*
 * Describes the Three Outside Down panel in the patterns group; each recalculation with a chart
 * attached sets a fresh ShootingStar over the chart's start-time series as listener.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.ShootingStar;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class ThreeOutsideDown extends ChartPanelBase
  {

    public ThreeOutsideDown()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDL3OD");
        setDescription("Three Outside Down");
        addComponent("CDL3OD", "Candle Pattern");
        // Colors the single component through the key it was added under.
        setComponentProperty("CDL3OD", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Without a chart nothing is built, so the previous listener state is kept.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       ShootingStar bb = new ShootingStar (sa);
       setListener(bb);
      }

  }
