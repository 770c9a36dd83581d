/*
 * Builds the High Wave Candle panel and, when a chart is attached, recalculates by installing a
 * SingleBarRangePattern over the start-time series with move limits of one to three ticks.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.SingleBarRangePattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class HighWaveCandle extends ChartPanelBase
  {
   
    public HighWaveCandle()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLHW");
        setDescription("High Wave Candle");
        addComponent("CDLHW", "Candle Pattern");
        // The type code doubles as the component key for this color.
        setComponentProperty("CDLHW", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // With no chart attached, nothing is configured.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       SingleBarRangePattern bb = new SingleBarRangePattern(sa);
       // One tick read feeds both limits; a tick of 0.5 gives a minimum of 0.5 and a maximum of
       // 1.5.
       double tickSize = c.getTickSize();
       bb.setMinMove(tickSize*1.0);
       bb.setMaxMove(tickSize*3.0);
       setListener(bb);
      }

  }
