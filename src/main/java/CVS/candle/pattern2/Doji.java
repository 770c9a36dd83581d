/*
 * Builds the Doji panel, and on recalculation sets a SpreadBreakout over the chart's start-time
 * series as listener, with its threshold at one tick size.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.SpreadBreakout;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class Doji extends ChartPanelBase
  {

    public Doji()
      { 
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLD");
        setDescription("Doji");
        // The key repeats the type code, and the color call below relies on it.
        addComponent("CDLD", "Candle Pattern");
        setComponentProperty("CDLD", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       SpreadBreakout bb = new SpreadBreakout (sa);
       // A tick size of 0.05 gives a threshold of 0.05, so a tick-size change on the chart takes
       // effect at the next recalculation.
       bb.setThreshold(c.getTickSize()*1.0);
       setListener(bb);
      }

  }
