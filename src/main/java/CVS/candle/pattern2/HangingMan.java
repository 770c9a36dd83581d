/*
 * Declares the Hanging Man panel, and on recalculation installs a TwoBarDownReversalPattern over
 * the chart's start-time series with move bounds of one and three ticks.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.TwoBarDownReversalPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class HangingMan extends ChartPanelBase
  {

    public HangingMan()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLHM");
        setDescription("Hanging Man");
        addComponent("CDLHM", "Candle Pattern");
        // The key must match the "CDLHM" component added above.
        setComponentProperty("CDLHM", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Stops early when the panel has no chart yet.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       TwoBarDownReversalPattern bb = new TwoBarDownReversalPattern (sa);
       // Both bounds derive from a single tick read; a tick of 0.01 gives 0.01 and 0.03.
       double tickSize = c.getTickSize();
       bb.setMinMove(tickSize*1.0);
       bb.setMaxMove(tickSize*3.0);
       // Both bounds are set before this hand-off, so the listener receives an already configured
       // detector.
       setListener(bb);
      }

  }
