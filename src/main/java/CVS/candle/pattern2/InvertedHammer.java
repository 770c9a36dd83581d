/*
 * Defines the Inverted Hammer panel, which on recalculation sets a ConvergingBarsPattern over the
 * chart's start-time series as listener, with its range limited to between one and three ticks.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.ConvergingBarsPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class InvertedHammer extends ChartPanelBase
  {

    public InvertedHammer()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLIH");
        setDescription("Inverted Hammer");
        addComponent("CDLIH", "Candle Pattern");
        // Applies the color through the type-code key.
        setComponentProperty("CDLIH", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Returns when there is no chart to supply the series or tick size.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       ConvergingBarsPattern bb = new ConvergingBarsPattern (sa);
       // A single tick read drives both limits; a tick of 0.25 gives a minimum range of 0.25 and a
       // maximum of 0.75.
       double tickSize = c.getTickSize();
       bb.setMinRange(tickSize*1.0);
       bb.setMaxRange(tickSize*3.0);
       setListener(bb);
      }

  }
