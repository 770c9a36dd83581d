/*
 * Registers the Up Gap Side By Side White Lines panel and, on recalculation, attaches a
 * FlatBaseBreak over the chart's start-time series with its tolerance at one tick.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.FlatBaseBreak;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class UpGapSideBySideWhiteLines extends ChartPanelBase
  {

  
    public UpGapSideBySideWhiteLines()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLUGW");
        setDescription("Up Gap Side By Side White Lines");
        addComponent("CDLUGW", "Candle Pattern");
        // The type code doubles as the component key that this color call looks up.
        setComponentProperty("CDLUGW", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Leaves the listener unchanged when there is no chart.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       FlatBaseBreak bb = new FlatBaseBreak (sa);
       // A tick of 0.1 sets the tolerance to 0.1, so tick-size changes apply on the next pass.
       bb.setTolerance (c.getTickSize()*1.0);
       setListener(bb);
    }

  }
