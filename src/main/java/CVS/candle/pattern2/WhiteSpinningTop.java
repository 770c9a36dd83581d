/*
 * Declares the White Spinning Top panel, and on recalculation installs a ThresholdBreakoutPattern
 * over the chart's start-time series, bounded by deltas of one and three ticks.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.ThresholdBreakoutPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class WhiteSpinningTop extends ChartPanelBase
  {

    public WhiteSpinningTop()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLWST");
        setDescription("White Spinning Top");
        addComponent("CDLWST", "Candle Pattern");
        // Applies the color through the same key the component was added with.
        setComponentProperty("CDLWST", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Stops early without a chart, since both the series and the tick size come from it.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();

       ThresholdBreakoutPattern bb = new ThresholdBreakoutPattern (sa);
       // Both deltas scale from one tick read; a tick of 0.05 gives a minimum of 0.05 and a
       // maximum of 0.15.
       double tickSize = c.getTickSize();
       bb.setMinDelta(tickSize*1.0);
       bb.setMaxDelta(tickSize*3.0);
       // Both bounds are set before the detector is handed over as the listener.
       setListener(bb);
      }

  }
