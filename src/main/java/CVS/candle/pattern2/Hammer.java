/*
 * Sets up the Hammer panel, and on recalculation attaches a TwoBarUpReversalPattern over the
 * chart's start-time series, bounded by a minimum move of one tick and a maximum of three.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.TwoBarUpReversalPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class Hammer extends ChartPanelBase
  {

    public Hammer()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLH");
        setDescription("Hammer");
        addComponent("CDLH", "Candle Pattern");
        // Colors the component through the same key as its type.
        setComponentProperty("CDLH", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Returns before reading the tick size when no chart is attached.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       TwoBarUpReversalPattern bb = new TwoBarUpReversalPattern (sa);
       // Reads the tick size once so both bounds scale from the same value; a tick of 0.25 gives a
       // minimum of 0.25 and a maximum of 0.75.
       double tickSize = c.getTickSize();
       bb.setMinMove(tickSize*1.0);
       bb.setMaxMove(tickSize*3.0);
       setListener(bb);
      }

  }
