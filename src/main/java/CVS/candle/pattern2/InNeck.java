/*
 * Declares the In Neck panel, and on recalculation installs a NarrowRangePattern2 over the chart's
 * start-time series with its tolerance set to one tick.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.NarrowRangePattern2;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class InNeck extends ChartPanelBase
  {

    public InNeck()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLIN");
        setDescription("In Neck");
        addComponent("CDLIN", "Candle Pattern");
        // The key string must stay identical to the one used in addComponent.
        setComponentProperty("CDLIN", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Leaves early without a chart, since the tick size comes from it.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
      
       NarrowRangePattern2 bb = new NarrowRangePattern2 (sa);
       // With a tick of 0.2 the tolerance is 0.2, refreshed on every recalculation.
       bb.setTolerance (c.getTickSize()*1.0);
       setListener(bb);
      }

  }
