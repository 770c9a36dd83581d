/*
 * Sets up the Bullish Tri Star panel and, once a chart is present, installs a ParallelRange that
 * reads the chart's start-time series with a tolerance of one tick.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.ParallelRange;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class BullishTriStar extends ChartPanelBase 
  {

    public BullishTriStar()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBLTS");
        setDescription("Bullish Tri Star");
        // Uses the same key string as the type so that the color on the next line reaches this
        // component.
        addComponent("CDLBLTS", "Candle Pattern");
        setComponentProperty("CDLBLTS", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       ParallelRange bb = new ParallelRange (sa);
       // With a tick size of 0.01 the tolerance is 0.01; it is read anew on each recalculation.
       bb.setTolerance (1.0 * c.getTickSize());
       setListener(bb);
      }

  }
