/*
 * Describes the Evening Star panel and, on recalculation, installs a FlatBottomPattern2 over the
 * chart's start-time series with its tolerance set to one tick of the current chart.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.FlatBottomPattern2;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class EveningStar extends ChartPanelBase
  {

    
    public EveningStar()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLES");
        setDescription("Evening Star");
        addComponent("CDLES", "Candle Pattern");
        // The color is applied through the same key that the component was added under.
        setComponentProperty("CDLES", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Bails out before reading the tick size when no chart is set.
       if ((c = getChart()) == null)
           return;
       SeriesAccessor sa = c.getStartTime();
       
       FlatBottomPattern2 bb = new FlatBottomPattern2 (sa);
       // A tick of 0.5 yields a tolerance of 0.5.
       bb.setTolerance(c.getTickSize()*1.0);
       setListener(bb);
      }

  }
